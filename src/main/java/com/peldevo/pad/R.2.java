package com.peldevo.pad;

public final class R {
}
