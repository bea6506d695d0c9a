/*
 * Holder for a single byte buffer of packed check data.
 */
package com.dalvavex.szt.struct;

/**
 * 动态库打包好的检测数据
 */
public class OFDataParam {
	public byte[] DataBuf;
}
