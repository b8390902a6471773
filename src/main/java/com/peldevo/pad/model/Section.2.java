package com.peldevo.pad.model;

//~
