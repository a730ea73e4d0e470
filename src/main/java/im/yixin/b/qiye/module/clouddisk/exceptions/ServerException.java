/*
 * Builds an exception from a JSON error body: fromJsonString parses the object and copies each
 * known key into a field, and the getters and setters expose those fields afterwards. The class
 * has no explicit constructor, so the detail message held by the superclass stays null. The text
 * shown for the exception comes from the parsed message field instead.
 */
package im.yixin.b.qiye.module.clouddisk.exceptions;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerException extends Exception{
	
	private static final long serialVersionUID = 7046259450867584418L;
	
	private static final String NAME_CAN_TRY_AGAIN = "canTryAgain";
	private static final String NAME_DUPLICATE_FILE_ID = "duplicateFileId";
	private static final String NAME_SCOPE = "scope";
	private static final String NAME_NAME = "name";
	private static final String NAME_ERROE = "error";
	private static final String NAME_MESSAGE = "message";
	private static final String NAME_ADVICE_NAME = "adviceName";
	
	private boolean canTryAgain;
	private long duplicateFileId;
	private String scope;
	private String name;
	private int error;
	private String message;
	private String adviceName;

	public boolean isCanTryAgain() {
		return canTryAgain;
	}

	public void setCanTryAgain(boolean canTryAgain) {
		this.canTryAgain = canTryAgain;
	}

	public long getDuplicateFileId() {
		return duplicateFileId;
	}

	public void setDuplicateFileId(long duplicateFileId) {
		this.duplicateFileId = duplicateFileId;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getError() {
		return error;
	}

	public void setError(int error) {
		this.error = error;
	}

	/**
	 * Overrides Throwable.getMessage, so toString and logging show this field rather than the
	 * superclass message. It is null until fromJsonString or setMessage sets it.
	 */
	@Override
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAdviceName() {
		return adviceName;
	}

	public void setAdviceName(String adviceName) {
		this.adviceName = adviceName;
	}
	
	/**
	 * Throws JSONException only when the text is not a JSON object. Each missing key falls back to
	 * an opt default of false, 0 or an empty string. For example, {"error":7} gives error 7,
	 * canTryAgain false, duplicateFileId 0 and an empty message.
	 */
	public static ServerException fromJsonString(String jsonString) throws JSONException {
		JSONObject jObj = new JSONObject(jsonString);
		ServerException serverException = new ServerException();
		serverException.canTryAgain = jObj.optBoolean(NAME_CAN_TRY_AGAIN);
		serverException.duplicateFileId = jObj.optLong(NAME_DUPLICATE_FILE_ID);
		serverException.scope = jObj.optString(NAME_SCOPE);
		serverException.name = jObj.optString(NAME_NAME);
		serverException.error = jObj.optInt(NAME_ERROE);
		serverException.message = jObj.optString(NAME_MESSAGE);
		serverException.adviceName = jObj.optString(NAME_ADVICE_NAME);
		
		return serverException;
	}
}
