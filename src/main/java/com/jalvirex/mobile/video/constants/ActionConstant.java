package com.jalvirex.mobile.video.constants;

/**
 * 视频见证的动作（申请、查询排队）
 */
public interface ActionConstant {
}
