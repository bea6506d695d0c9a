package com.jalvirex.mobile.video.constants;

/**
 * 视频见证的动作（申请、查询排队）：请求视频见证服务时的功能号
 */
public interface ActionConstant {

	/** 功能号：申请视频见证 */
	String FUNC_APPLY_VIDEO = "applyVideo";

	/** 功能号：查询排队人数 */
	String FUNC_QUERY_QUEUE_COUNT = "queryQueueCount";
}
