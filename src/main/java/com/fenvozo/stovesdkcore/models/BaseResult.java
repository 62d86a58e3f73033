package com.fenvozo.stovesdkcore.models;

import com.fenvozo.stovesdkcore.utils.StoveGson;
import com.google.gson.annotations.SerializedName;

/**
 * Code and message shared by every server answer and every notice to the game. A notice also
 * carries the api id and the request id of the call it answers; the game reads them under the keys
 * api_id and request_id. Server answers are built by Gson through the no-arg constructor and keep
 * api id 0 and a null request id until setOb_type/setRequest_id are called.
 */
public class BaseResult {

	@SerializedName("api_id")
	private int ob_type;
	private String request_id;
	private int return_code;
	private String return_message;

	public BaseResult() {
	}

	public BaseResult(int apiId, String requestId, int return_code, String return_message) {
		this.ob_type = apiId;
		this.request_id = requestId;
		this.return_code = return_code;
		this.return_message = return_message;
	}

	public int getReturn_code() {
		return return_code;
	}

	public String getReturn_message() {
		return return_message;
	}

	public void setOb_type(int ob_type) {
		this.ob_type = ob_type;
	}

	public void setRequest_id(String request_id) {
		this.request_id = request_id;
	}

	/**
	 * The Gson JSON of the whole object, subclass fields included. Callers store this text and
	 * parse it back, so it must stay plain JSON.
	 */
	@Override
	public String toString() {
		return StoveGson.gson.toJson(this);
	}
}
