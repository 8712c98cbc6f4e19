package com.ixvivel;

/**
 * 日志标签
 */
final class RentPushLogTag {
}
