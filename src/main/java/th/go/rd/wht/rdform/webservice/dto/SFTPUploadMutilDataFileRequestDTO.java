/*
 * Holds the values for a request that uploads several data files over SFTP, as plain fields with
 * getters and setters and no logic. Every String field starts as an empty string and numFile
 * starts at 0.
 */
package th.go.rd.wht.rdform.webservice.dto;

import th.go.rd.wht.rdform.svs.bean.WhtForm;

public class SFTPUploadMutilDataFileRequestDTO
{	
	private String fileName = "";
	private String sendDate = "";
	/**
	 * Totals and counts are held as strings, so no numeric format or range is checked here.
	 */
	private String tot_num ="";
	private String tot_amt ="";
	private String gtot_amt ="";
	private String num_zip ="";
	private String refRegNo ="";
	private String certName ="";
	private String chkBitData ="";
	/**
	 * The only numeric field; it stays 0 until setNumFile is called.
	 */
	private int numFile = 0;
	/**
	 * The only field with no default value, so it is null until setWhtForm is called.
	 */
	private WhtForm whtForm;
	
	
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getSendDate() {
		return sendDate;
	}
	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}
	public String getTot_num() {
		return tot_num;
	}
	public void setTot_num(String tot_num) {
		this.tot_num = tot_num;
	}
	public String getTot_amt() {
		return tot_amt;
	}
	public void setTot_amt(String tot_amt) {
		this.tot_amt = tot_amt;
	}
	public String getGtot_amt() {
		return gtot_amt;
	}
	public void setGtot_amt(String gtot_amt) {
		this.gtot_amt = gtot_amt;
	}
	public String getNum_zip() {
		return num_zip;
	}
	public void setNum_zip(String num_zip) {
		this.num_zip = num_zip;
	}
	public String getRefRegNo() {
		return refRegNo;
	}
	public void setRefRegNo(String refRegNo) {
		this.refRegNo = refRegNo;
	}
	public String getCertName() {
		return certName;
	}
	public void setCertName(String certName) {
		this.certName = certName;
	}
	public WhtForm getWhtForm() {
		return whtForm;
	}
	public void setWhtForm(WhtForm whtForm) {
		this.whtForm = whtForm;
	}
	public String getChkBitData() {
		return chkBitData;
	}
	public void setChkBitData(String chkBitData) {
		this.chkBitData = chkBitData;
	}
	public int getNumFile() {
		return numFile;
	}
	public void setNumFile(int numFile) {
		this.numFile = numFile;
	}
	
	
}
