package com.lanveria.customer.service.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A report as the form keeps it (its draft) and sends it: the reported player's id or the time
 * (one of them, by NetworkUtils.isDateMode), the type (inform.InformType), the text, and the
 * screenshots as JSON array text: uploaded URLs (reportPics) and picked content URIs (reportTmpPics).
 */
public class InformData {

	private String reportMid = "";
	private String reportData = "";
	private int reportType;
	private String reportContent = "";
	private String reportPics = "";
	private String reportTmpPics = "";

	public String getReportMid() {
		return reportMid;
	}

	public void setReportMid(String reportMid) {
		this.reportMid = reportMid;
	}

	public String getReportData() {
		return reportData;
	}

	public void setReportData(String reportData) {
		this.reportData = reportData;
	}

	public int getReportType() {
		return reportType;
	}

	public void setReportType(int reportType) {
		this.reportType = reportType;
	}

	public String getReportContent() {
		return reportContent;
	}

	public void setReportContent(String reportContent) {
		this.reportContent = reportContent;
	}

	public String getReportPics() {
		return reportPics;
	}

	public void setReportPics(String reportPics) {
		this.reportPics = reportPics;
	}

	public void setReportTmpPics(String reportTmpPics) {
		this.reportTmpPics = reportTmpPics;
	}

	/**
	 * The draft's JSON: report_mid, report_data, report_type, report_content, report_pics,
	 * report_tmp_pics.
	 */
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("report_mid", reportMid);
			json.put("report_data", reportData);
			json.put("report_type", reportType);
			json.put("report_content", reportContent);
			json.put("report_pics", reportPics);
			json.put("report_tmp_pics", reportTmpPics);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
