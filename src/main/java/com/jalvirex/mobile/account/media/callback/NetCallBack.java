/*
 * Builds a new Apache HttpClient on every call, with connect and connection-request waits capped
 * at 10 s and socket reads at 30 s.
 */
package com.jalvirex.mobile.account.media.callback;

import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * 网络请求
 */
public class NetCallBack {

	/** 连接超时（毫秒） */
	private static final int CONNECT_TIMEOUT = 10000;
	/** 读取超时（毫秒） */
	private static final int SO_TIMEOUT = 30000;

	public HttpClient getHttpClient() {
		RequestConfig config = RequestConfig.custom()
				.setConnectTimeout(CONNECT_TIMEOUT)
				.setConnectionRequestTimeout(CONNECT_TIMEOUT)
				.setSocketTimeout(SO_TIMEOUT)
				.build();
		// Nothing is pooled or cached here, so each caller gets its own client configured with
		// these limits.
		return HttpClientBuilder.create().setDefaultRequestConfig(config).build();
	}
}
