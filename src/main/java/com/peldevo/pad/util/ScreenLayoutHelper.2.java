package com.peldevo.pad.util;

//~
