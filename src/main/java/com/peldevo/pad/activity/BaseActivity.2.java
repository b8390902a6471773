package com.peldevo.pad.activity;

//~
