package com.peldevo.pad.activity.manager;

//~
