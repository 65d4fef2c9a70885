/*
 * Holds an MQTT payload with its QoS, retain and duplicate flags, together with chat metadata:
 * type, direction, status, sender, recipient, times, text body, media source, upload progress and
 * a table of typed attributes. Only the payload, retained and QoS setters and clearPayload call
 * checkMutable, so after setMutable(false) those four throw IllegalStateException while every
 * other setter still works. Attribute getters convert what is stored: Integers read as booleans,
 * JSON values read as strings, and strings parse into JSON. The nested enums turn stored integer
 * codes back into type, status and direction, and fall back to a fixed value on unknown codes.
 */
package com.lanveria.customer.service.client.mqttv3;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;

import com.lanveria.customer.service.domain.LanveriaContact;
import com.lanveria.customer.service.main.Constant;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lowest level representation of an MQTT Message without the topic.
 */
public class MqttMessage {

	Type type;
	LanveriaContact to;
	String from;
	long msgTime = 0;
	private long pullmsgTime = 0;
	public Direct direct;
	private long id;
	private boolean isOffline = false;
	private long voiceLength;
	private Uri sourceUri;
	private String sourceRealPath;
	private String textMessageBody;
	/**
	 * Starts as CREATE; Status.getStatus maps code 3 back to this value.
	 */
	public Status status = Status.CREATE;
	private boolean isRobotMenuMessage;
	private ChatType chatType = ChatType.Chat;// 聊天类型
	/**
	 * setViewIndexs appends to this list instead of replacing it, so repeated calls build up
	 * indices, duplicates included.
	 */
	private List<Integer> indexs = new LinkedList<Integer>();
	public boolean isAcked = false;
	private byte[] payload;
	/**
	 * Checked only by the payload, retained and QoS setters and clearPayload; setDuplicate and
	 * setDup write dup whatever this flag says.
	 */
	private boolean mutable = true;
	/**
	 * Defaults to 1; setQos accepts only 0, 1 or 2.
	 */
	private int qos = 1;
	private boolean retained = false;
	private boolean dup = false;
	/**
	 * Hashtable rejects null keys and null values, so a setAttribute call with a null String,
	 * JSONObject or JSONArray value throws NullPointerException.
	 */
	Hashtable<String,Object> attributes = new Hashtable<String, Object>();
	
	private int curUploadLenght;					//当前上传文件的大小
	private String uploadUrl;						//上传文件的url
	private String copyContent;	
	
	/* Create a new MqttMessage with an empty payload. */
	public MqttMessage() {
		// Field initializers have already set mutable to true, so checkMutable passes here; an
		// empty array is used because setPayload rejects null.
		this.setPayload(new byte[0]);
	}
	
	public MqttMessage(byte[] payload) {
		this.setPayload(payload);
	}
	
	/**
	 * @param qos The quality of service to use when publishing
	 * this message 0, 1 or 2
	 * @throws IllegalArgumentException if Qos value is not 0, 1 or 2 
	 */
	public static void validateQos(int qos) {
		// For example, 3 or -1 throws, while 0, 1 and 2 pass.
		if ((qos < 0) || (qos > 2)) {
			throw new IllegalArgumentException();
		}
	}

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public boolean isOffline() {
		return isOffline;
	}
	public void setOffline(boolean isOffline) {
		this.isOffline = isOffline;
	}

	public byte[] getPayload() {
		return payload;
	}
	
	/** See {@link #getPayload} */
	public void clearPayload() {
		checkMutable();
		// Replaced with a new empty array rather than null, so getPayload keeps returning a
		// non-null array.
		payload = new byte[0];
	}

	/**
	 * Set the payload for this message
	 * @param payload the byte array to use as the payload
	 */
	public void setPayload(byte[] payload) {
		// The mutability check comes before the null check, so an immutable message throws
		// IllegalStateException even when it is given null.
		checkMutable();
		
		if (payload == null) {
			throw new NullPointerException();
		}
		// The caller's array is stored by reference, so later changes the caller makes to it show
		// in getPayload.
		this.payload = payload;
	}
	
	/** See {@link #isRetained} */
	public boolean isRetained() {
		return retained;
	}

	/**
	 * If set, the message instructs the server to
	 * set the "RETAIN" flag on any published messages.
	 * @param retained if true the message should be retained on the server
	 */
	public void setRetained(boolean retained) {
		checkMutable();
		this.retained = retained;
	}
	
	/** See {@link #getQos } */
	public int getQos() {
		return qos;
	}
	
	/** See {@link #setQos } */
	public void setQos(int qos) {
		checkMutable();
		// Because mutability is checked first, an invalid QoS on an immutable message reports
		// IllegalStateException, not IllegalArgumentException.
		MqttMessage.validateQos(qos);
		this.qos = qos;
	}
	
	public String toString() {
		JSONObject jobj = null;
		try{
			jobj = new JSONObject();
			jobj.put("id", this.getId());
			jobj.put("time", this.getMsgTime());
			jobj.put("pullmsgTime", this.getPullmsgTime());
			jobj.put("type", this.getType());
			jobj.put("content", this.getTextMessageBody());
		}catch(JSONException e) {
			e.printStackTrace();
		}
		
		// jobj is assigned before any put, so if a put throws, the partly filled object is still
		// returned and never null.
		return jobj.toString();
	}

	/** Set to mutable or immutable. */
	protected void setMutable(boolean mutable) {
		this.mutable = mutable;
	}
	
	/** Throw IllegalStateException if immutable. */
	protected void checkMutable() {
		if (mutable == false) {
			throw new IllegalStateException();
		}
	}
	
	/** Set whether this is a duplicate message.  See {@link #isDuplicate} */
	protected void setDuplicate(boolean dup) {
		// setDuplicate, setDup, isDuplicate and isDup all share the single dup field.
		this.dup = dup;
	}
	
	/** See {@link #setDuplicate} */
	public boolean isDuplicate() {
		return this.dup;
	}
	public boolean isDup() {
		return dup;
	}
	public void setDup(boolean dup) {
		this.dup = dup;
	}
	public Type getType() {
		return type;
	}

	
	public void setType(Type type) {
		this.type = type;
	}

	public long getMsgTime() {
		return msgTime;
	}

	
	public void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	
	public long getPullmsgTime() {
		return pullmsgTime;
	}

	
	public void setPullmsgTime(long pullmsgTime) {
		this.pullmsgTime = pullmsgTime;
	}

	public Direct getDirect() {
		return direct;
	}
	
	public void setDirect(Direct direct) {
		this.direct = direct;
	}

	public Status getStatus() {
		return status;
	}
	
	public void setStatus(Status status) {
		this.status = status;
	}

	public boolean isMutable() {
		return mutable;
	}

	public boolean isRobotMenuMessage() {
		return isRobotMenuMessage;
	}

	public void setRobotMenuMessage(boolean isRobotMenuMessage) {
		this.isRobotMenuMessage = isRobotMenuMessage;
	}

	public ChatType getChatType() {
		return chatType;
	}

	
	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}
	
	public boolean isAcked() {
		return isAcked;
	}

	public void setAcked(boolean isAcked) {
		this.isAcked = isAcked;
	}

	public List<Integer> getViewIndexs() {
		return indexs;
	}

	/**
	 * A null varargs array is ignored; setViewIndexs(1, 2) followed by setViewIndexs(3) leaves [1,
	 * 2, 3].
	 */
	public void setViewIndexs(Integer... index) {
		if (index == null)
			return;
		indexs.addAll(Arrays.asList(index));
	}

	public String getFrom() {
		return from;
	}

	
	public void setFrom(String from) {
		this.from = from;
	}

	
	public LanveriaContact getTo() {
		return to;
	}

	
	public void setTo(LanveriaContact to) {
		this.to = to;
	}

	public void setAttribute(String key,boolean value){
		// attributes starts non-null, but each overload recreates the table if it is ever null.
		if(attributes == null)
			attributes = new Hashtable<String, Object>();
		attributes.put(key, value);
	}
	public void setAttribute(String key,int value){
		if(attributes == null)
			attributes = new Hashtable<String, Object>();
		attributes.put(key, value);
	}
	public void setAttribute(String key,JSONObject value){
		if(attributes == null)
			attributes = new Hashtable<String, Object>();
		attributes.put(key, value);
	}
	public void setAttribute(String key,JSONArray value){
		if(attributes == null)
			attributes = new Hashtable<String, Object>();
		attributes.put(key, value);
	}
	public void setAttribute(String key,String value){
		if(attributes == null)
			attributes = new Hashtable<String, Object>();
		attributes.put(key, value);
	}
	
	/**
	 * A Boolean is returned as it is. An Integer counts as true only when positive, so 0 or -1
	 * gives false. A missing key or any other stored type throws IllegalArgumentException.
	 */
	public boolean getBooleanAttribute(String key) {
		Boolean ret = null;
		if(attributes != null){
			Object value = attributes.get(key);
			if(value instanceof Boolean){
				ret = (Boolean)value;
			}else if(value instanceof Integer){
				if((Integer)value>0){
					ret = Boolean.TRUE;
				}else{
					ret = Boolean.FALSE;
				}
			}
		}
		if(ret == null){
			throw new IllegalArgumentException("attribute " + key + " not found");
		}else{
			return ret.booleanValue();
		}
	}
	public boolean getBooleanAttribute(String key,boolean defaultV) {
		if(attributes == null)
			return defaultV;
		Boolean ret = null;
		try{
			// Missing or wrongly typed keys raise IllegalArgumentException, which is swallowed
			// here so that defaultV is returned.
			ret = getBooleanAttribute(key);
		}catch (IllegalArgumentException e) {
		}
		if(ret == null)
			ret = defaultV;
		return ret;
	}

	public int getIntAttribute(String key, int defaultV) {
		Integer ret = null;
		if(attributes != null){
			// The cast is unchecked, so a stored Boolean or String throws ClassCastException
			// instead of producing defaultV.
			ret = (Integer)attributes.get(key);
		}
		if(ret == null){
			ret = defaultV;
		}
		return ret.intValue();
	}
	public int getIntAttribute(String key) {
		Integer ret = null;
		if(attributes != null){
			ret = (Integer)attributes.get(key);
		}
		if(ret == null){
			throw new IllegalArgumentException("attribute " + key + " not found");
		}else{
			return ret.intValue();
		}
	}

	/**
	 * JSONObject and JSONArray values are serialized to text; Boolean or Integer values throw "not
	 * String type" rather than being converted.
	 */
	public String getStringAttribute(String key) {
		if(attributes != null){
			if(attributes.containsKey(key)){
				Object value = attributes.get(key);
				if(value instanceof String){
					return (String)value;
				}else if(value instanceof JSONObject){
					return ((JSONObject)value).toString();
				}else if(value instanceof JSONArray){
					return ((JSONArray)value).toString();
				}else{
					throw new IllegalArgumentException("attribute " + key + " not String type");
				}
			}
		}
		throw new IllegalArgumentException("attribute " + key + " not found");
	}
	/**
	 * Unlike the one-argument form, unsupported stored types such as Boolean fall through to
	 * defaultV instead of throwing.
	 */
	public String getStringAttribute(String key,String defaultV) {
		if(attributes != null){
			if(attributes.containsKey(key)){
				Object value = attributes.get(key);
				if(value instanceof String){
					return (String)value;
				}else if(value instanceof JSONObject){
					return ((JSONObject)value).toString();
				}else if(value instanceof JSONArray){
					return ((JSONArray)value).toString();
				}
			}
		}
		return defaultV;
	}
	/**
	 * A String value is parsed on every call. A parse failure is swallowed and reported as the
	 * same type error as a non-JSON value.
	 */
	public JSONObject getJSONObjectAttribute(String key) {
		if(attributes != null){
			if(attributes.containsKey(key)){
				Object value = attributes.get(key);
				if(value instanceof JSONObject){
					return (JSONObject)value;
				}
				if(value instanceof String){
					try{
						return new JSONObject((String)value);
					}catch (JSONException e) {
					}
				}
				throw new IllegalArgumentException("attribute " + key + " not JSONObject type");
			}
		}
		throw new IllegalArgumentException("attribute " + key + " not found");
	}
	public JSONArray getJSONArrayAttribute(String key) {
		if(attributes != null){
			if(attributes.containsKey(key)){
				Object value = attributes.get(key);
				if(value instanceof JSONArray){
					return (JSONArray)value;
				}
				if(value instanceof String){
					try{
						return new JSONArray((String)value);
					}catch (JSONException e) {
					}
				}
				throw new IllegalArgumentException("attribute " + key + " not JSONArray type");
			}
		}
		throw new IllegalArgumentException("attribute " + key + " not found");
	}
	public long getVoiceLength() {
		return voiceLength;
	}

	public void setVoiceLength(long voiceLength) {
		this.voiceLength = voiceLength;
	}

	public Uri getSourceUri() {
		return sourceUri;
	}

	public void setSourceUri(Uri sourceUri) {
		this.sourceUri = sourceUri;
	}

	/**
	 * Resolves the path once and caches it in sourceRealPath. A file URI yields its path, and a
	 * content URI is queried for the MediaStore DATA column. Any other scheme, or a failed lookup,
	 * leaves it null, so the next call tries again.
	 */
	public String getSourceRealPath(Context context) {
		if(TextUtils.isEmpty(sourceRealPath) && sourceUri != null){
			// String.valueOf turns a null scheme into "null", which avoids a NullPointerException;
			// such a URI then matches neither branch.
			String scheme = String.valueOf(sourceUri.getScheme()).toLowerCase();
			if(scheme.equals(ContentResolver.SCHEME_FILE)){
				sourceRealPath = sourceUri.getPath();
			}else if(scheme.equals(ContentResolver.SCHEME_CONTENT)){
				Cursor cursor = context.getContentResolver().query(sourceUri, new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
					    int columnIndex = cursor.getColumnIndex(ImageColumns.DATA);
					    // getColumnIndex returns -1 when the column is absent; ORIENTATION is
					    // requested but never read.
					    if (columnIndex > -1) {
					    	sourceRealPath = cursor.getString(columnIndex);
					    }
					}
					cursor.close();
			    }
			}	
		}
		return sourceRealPath;
	}

	public void setSourceRealPath(String sourceRealPath) {
		this.sourceRealPath = sourceRealPath;
	}

	public String getTextMessageBody() {
		return textMessageBody;
	}

	public void setTextMessageBody(String textMessageBody) {
		this.textMessageBody = textMessageBody;
	}

	public int getCurUploadLenght() {
		return curUploadLenght;
	}

	public void setCurUploadLenght(int curUploadLenght) {
		this.curUploadLenght = curUploadLenght;
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	/**
	 * For TXT the body is returned. For ROBOT the body is parsed as JSON and the foot field is
	 * preferred, with the head field used when the foot is empty. For any other type the value
	 * last stored by setCopyContent is returned. Invalid JSON yields "".
	 */
	public String getCopyContent(){
		try {
			if (getType() == Type.TXT)
				copyContent = getTextMessageBody();
			else if (getType() == Type.ROBOT) {
				JSONObject json = new JSONObject(getTextMessageBody());
				copyContent = json.optString(Constant.ROBOT_MESSAGE_FOOT, "");
				if (TextUtils.isEmpty(copyContent))
					copyContent = json.optString(Constant.ROBOT_MESSAGE_HEAD, "");
			}
			return copyContent;
		} catch (JSONException e) {
			e.printStackTrace();
			return "";
		}
	}

	public void setCopyContent(String copyContent) {
		this.copyContent = copyContent;
	}

	/**
	 * VIDEO, LOCATION, FILE and CMD all use code 0, which getType has no case for, so getType(0)
	 * returns TXT.
	 */
	public enum Type {
		TXT {
			@Override
			public int getValue() {
				return 1;
			}
		},
		IMAGE {
			@Override
			public int getValue() {
				return 2;
			}
		},
		VOICE {
			@Override
			public int getValue() {
				return 3;
			}
		},
		ROBOT {
			@Override
			public int getValue() {
				return 4;
			}
		},
		SHIFT {
			@Override
			public int getValue() {
				return 5;
			}
		},
		VIDEO {
			@Override
			public int getValue() {
				return 0;
			}
		},
		LOCATION {
			@Override
			public int getValue() {
				return 0;
			}
		},
		FILE {
			@Override
			public int getValue() {
				return 0;
			}
		},
		CMD {
			@Override
			public int getValue() {
				return 0;
			}
		},
		HINT {
			@Override
			public int getValue() {
				return 9;
			}
		},
		SPLIT {
			@Override
			public int getValue() {
				return 10;
			}
		};

		public abstract int getValue();

		/**
		 * Unknown codes fall to TXT; for example, getType(9) gives HINT and getType(7) gives TXT.
		 */
		public static Type getType(int value) {
			switch (value) {
			case 1:
				return TXT;
			case 2:
				return IMAGE;
			case 3:
				return VOICE;
			case 4:
				return ROBOT;
			case 5:
				return SHIFT;
			case 9:
				return HINT;
			case 10:
				return SPLIT;
			default:
				return TXT;
			}
		}
	}

	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE, RESEND;
		
		/**
		 * The codes equal the declaration ordinals, so SUCCESS is 0 and RESEND is 4; any other
		 * value maps to SUCCESS.
		 */
		public static Status getStatus(int value){
			switch (value) {
			case 0:
				return SUCCESS;
			case 1:
				return FAIL;
			case 2:
				return INPROGRESS;
			case 3:
				return CREATE;
			case 4:
				return RESEND;
			default:
				return SUCCESS;
			}
		}
	}

	public enum Direct {
		RECEIVE, SEND;
		
		/**
		 * Only 0 maps to RECEIVE; every other value, such as 1 or 5, maps to SEND.
		 */
		public static Direct getDirect(int value){
			switch (value) {
			case 0:
				return RECEIVE;
			case 1:
				return SEND;
			default:
				return SEND;
			}
		}
	}
	public enum ChatType {
		Chat, GroupChat, ChatRoom
	}
}
