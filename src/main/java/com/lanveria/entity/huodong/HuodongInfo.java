/*
 * Holds one shared record of activity-page and table context: the page address and its parameters,
 * the current room, seat and blind figures, balance rules, invite identifiers and a cash-coin
 * flag. Callers reach it through getInstance, which creates an empty record on first use.
 * setInstance swaps in another object, and release replaces the record with a fresh one whose
 * fields are back at their defaults. Setters write values as messages arrive and getters read them
 * back later, so a reader sees whatever the last writer stored.
 */
package com.lanveria.entity.huodong;

public class HuodongInfo {
	private String huodongUrl;              //活动html地址
	
	private String huodongAc;               //活动参数
	private String huodongAuser;            //活动参数
	
	private int gameScene = 0;              //游戏场景
	private long roomId = 0;                //房间号Id
	private int roomType = 0;               //房间类型
	private long smallBlind = 0;            //房间大盲
	private String roomName = null;         //房间名称
	private long venueCosts = 0;            //场地费
	private String attr = null;             //余额及加注规则
	private int seatId = 0;                 //座位号
	private String subKey = null;
	private long signMoney = 0;//退出时的剩余金额
	private String inmid = null;
	private String inaid = null;
	private String insid = null;
	private String infmid = null;
	private boolean isInvited = false;//是否收到邀請链接
	/**
	 * The shared record is null until getInstance or setInstance runs; setInstance(null) makes the
	 * next getInstance build a new empty one.
	 */
	private static HuodongInfo instance = null;
	private String ccgateOpen = null; //是否支持现金币
	public static void setInstance(HuodongInfo instance){
		HuodongInfo.instance = instance;
	}
	
	public static HuodongInfo getInstance(){
		if(instance == null){
			instance = new HuodongInfo();
		}
		return instance;
	}
	/**
	 * Replaces the shared record instead of clearing this object, so a caller still holding the
	 * old reference keeps its old values, while the new record starts with isInvited false.
	 */
	public void release(){
		instance = new HuodongInfo();
	}
	
	public long getSignMoney() {
		return signMoney;
	}

	public void setSignMoney(long signMoney) {
		this.signMoney = signMoney;
	}

	public String getHuodongAc() {
		return huodongAc;
	}

	public void setHuodongAc(String huodongAc) {
		this.huodongAc = huodongAc;
	}

	public String getHuodongAuser() {
		return huodongAuser;
	}

	public void setHuodongAuser(String huodongAuser) {
		this.huodongAuser = huodongAuser;
	}

	public String getHuodongUrl() {
		return huodongUrl;
	}

	public void setHuodongUrl(String huodongUrl) {
		this.huodongUrl = huodongUrl;
	}
	
	public int getGameScene() {
		return gameScene;
	}

	public void setGameScene(int gameScene) {
		this.gameScene = gameScene;
	}

	public long getRoomId() {
		return roomId;
	}

	public void setRoomId(long roomId) {
		this.roomId = roomId;
	}

	public int getRoomType() {
		return roomType;
	}

	public void setRoomType(int roomType) {
		this.roomType = roomType;
	}

	public long getSmallBlind() {
		return smallBlind;
	}

	public void setSmallBlind(long smallBlind) {
		this.smallBlind = smallBlind;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}

	public long getVenueCosts() {
		return venueCosts;
	}

	public void setVenueCosts(long venueCosts) {
		this.venueCosts = venueCosts;
	}

	public String getAttr() {
		return attr;
	}

	public void setAttr(String attr) {
		this.attr = attr;
	}

	public int getSeatId() {
		return seatId;
	}

	public void setSeatId(int seatId) {
		this.seatId = seatId;
	}
	
	public String getSubKey() {
		return subKey;
	}

	public void setSubKey(String subKey) {
		this.subKey = subKey;
	}
	
	/**
	 * The three invite identifiers have no separate setters and are only written here, together
	 * with isInvited becoming true; the argument order puts inaid before insid.
	 */
	public void initInvite(String infmid,String inaid,String insid){
		this.infmid = infmid;
		this.insid = insid;
		this.inaid = inaid;
		this.isInvited = true;
	}

	public String getInmid() {
		return inmid;
	}

	public void setInmid(String inmid) {
		this.inmid = inmid;
	}

	public String getInaid() {
		return inaid;
	}

	public String getInsid() {
		return insid;
	}
	
	public String getInfmid(){
		return this.infmid ;
	}
	
	public boolean isInvited(){
		return isInvited;
	}
	
	public void setIsInvited(boolean isInvited){
		this.isInvited = isInvited;
	}

	public String getCcGateOpen() {
		return ccgateOpen;
	}

	public void setCcGateOpen(String ccgateOpen) {
		this.ccgateOpen = ccgateOpen;
	}
}
