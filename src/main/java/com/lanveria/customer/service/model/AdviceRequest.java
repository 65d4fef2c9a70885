package com.lanveria.customer.service.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An advice as the form keeps it (its draft) and sends it: the contact (phone or mail), the type
 * code (comments.ReplyType), the text, and the screenshots as JSON array text: the uploaded URLs
 * (pics, sent) and the picked content URIs (tempPics, for the draft's preview).
 */
public class AdviceRequest {

	private String phone = "";
	private String mail = "";
	private int adviseType;
	private String content = "";
	private String tempPics = "";
	private String pics = "";

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
	}

	public int getAdviseType() {
		return adviseType;
	}

	public void setAdviseType(int adviseType) {
		this.adviseType = adviseType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTempPics() {
		return tempPics;
	}

	public void setTempPics(String tempPics) {
		this.tempPics = tempPics;
	}

	public String getPics() {
		return pics;
	}

	public void setPics(String pics) {
		this.pics = pics;
	}

	/**
	 * The draft's JSON: content, phone, advise_type, mail, advise_pics, advise_tmp_pics.
	 */
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("content", content);
			json.put("phone", phone);
			json.put("advise_type", adviseType);
			json.put("mail", mail);
			json.put("advise_pics", pics);
			json.put("advise_tmp_pics", tempPics);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
