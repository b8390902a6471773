package com.peldevo.pad.util;

/**
 * Shared state for the encoder and decoder; Base64Util reads pos after process to size its result.
 */
abstract class Base64Coder {

    // 输出缓冲区及当前写入位置
    public byte[] buffer;
    public int pos;

}
