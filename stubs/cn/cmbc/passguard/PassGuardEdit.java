package cn.cmbc.passguard;

import android.app.Activity;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Stand-in for the bank's secure-keyboard control (an outside library no registry serves): an
 * EditText whose output is not the typed text but a value computed from it and the setup the
 * page hands over (random number and certificate). Plain mixing, no real cryptography.
 */
public class PassGuardEdit extends EditText {

	private String mCipherKey = "";
	private String mPublicKey = "";

	public PassGuardEdit(Activity activity) {
		super(activity);
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	public PassGuardEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	}

	/** 服务端下发的随机数 */
	public void setCipherKey(String cipherKey) {
		mCipherKey = cipherKey == null ? "" : cipherKey;
	}

	/** 服务端下发的证书 */
	public void setPublicKey(String publicKey) {
		mPublicKey = publicKey == null ? "" : publicKey;
	}

	/** 输入内容经随机数与证书混合后的十六进制串（不含明文） */
	public String getOutput1() {
		byte[] text = getText().toString().getBytes();
		byte[] key = (mCipherKey + mPublicKey).getBytes();
		StringBuilder sb = new StringBuilder();
		int carry = key.length;
		for (int i = 0; i < text.length; i++) {
			int k = key.length == 0 ? 0 : key[i % key.length];
			carry = (carry * 31 + (text[i] ^ k) + i) & 0xff;
			sb.append(String.format("%02X", (text[i] ^ k ^ carry ^ 0x5A) & 0xff));
		}
		return sb.toString();
	}
}
