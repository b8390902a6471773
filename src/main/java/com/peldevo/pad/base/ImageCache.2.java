package com.peldevo.pad.base;

//~
