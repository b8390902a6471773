package com.peldevo.pad.analytics;

//~
