/*
 * Reads lookup values from a local SQLite database and tracks submitted files in the SWC_REFDOCNO
 * table, formats address lines, and calls a REST service for a file's reference document number.
 * Every database method except the two-argument getMoiName opens its own connection from the
 * shared static config and closes it before returning. getSvsRefDocNo first calls getPNDID to read
 * the stored PND_ID for the file, posts a JSON request and checks the reply; updateSwcRefdocNoData
 * needs that reply's RefDocNo to write the number back. The lookup methods swallow errors and
 * return defaults, while the SWC_REFDOCNO read and update methods log and rethrow.
 */
package th.go.rd.wht.rdform.report.service;

import com.google.gson.Gson;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;

import java.security.cert.X509Certificate;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.logging.Level;

import org.apache.log4j.Logger;

import sun.misc.BASE64Encoder;

import th.go.rd.wht.rdform.connection.SQLiteConnection;
import th.go.rd.wht.rdform.log.LoggerSQLite;
import th.go.rd.wht.rdform.report.dto.RdbTitleDTO;
import th.go.rd.wht.rdform.utils.CertUtil;
import th.go.rd.wht.rdform.utils.Day;
import th.go.rd.wht.rdform.utils.FileUtils;
import th.go.rd.wht.rdform.utils.ResourcesFactory;
import th.go.rd.wht.rdform.utils.SignUtils;
import th.go.rd.wht.rdform.utils.Tools;
import th.go.rd.wht.rdform.webservice.dto.GetRefDocNoRequestDTO;
import th.go.rd.wht.rdform.webservice.dto.GetRefDocNoResponseDTO;

public class ReportFunctionService
{
	/**
	 * Used by the SWC_REFDOCNO and web service methods; the lookup methods print to standard
	 * output instead.
	 */
	static final Logger logger = Logger.getLogger(ReportFunctionService.class);
	/**
	 * Shared by every method that opens a connection here, which takes the database name from it;
	 * getSvsRefDocNo reads the same file into its own instance.
	 */
	static ResourcesFactory config = new ResourcesFactory("config/config.xml");

	/*************************************************************** Load Database **************************************/

	/**************************************************************** RDBTitle ******************************************/
	public static ArrayList getTitleName()
	{
		// Holds one RdbTitleDTO per row with INUSE = '1', in description order; on any error the
		// list is returned as far as it was filled, so an empty list can mean either no rows or a
		// failure.
		ArrayList alRdbTitle = new ArrayList();
		RdbTitleDTO rdbtitleDto = null;
		Connection con = null;

		Statement stmt = null;
		ResultSet rs = null;
		String sql = "";
		String sWhere = "";
		try
		{
			con = SQLiteConnection.getConnection(config.getDBName());
			sql = "Select TITLE_CODE, TAXPAYER_TYPE, DESCRIPTION from RDBTITLE  ";
			sWhere = " where INUSE = '1' order by DESCRIPTION  ";
			stmt = con.createStatement();
			rs = stmt.executeQuery(sql + sWhere);
			while (rs.next())
			{
				rdbtitleDto = new RdbTitleDTO();
				rdbtitleDto.setTitleCode(rs.getString("TITLE_CODE"));
				rdbtitleDto.setTaxpayerType(rs.getString("TAXPAYER_TYPE"));
				rdbtitleDto.setDescription(rs.getString("DESCRIPTION"));
				alRdbTitle.add(rdbtitleDto);
			}
		}
		catch (Exception e)
		{
			System.out.println("FunctionService Method getTitleName : Rollback Exception Error : " + e);
		}
		finally
		{
			try
			{
				if (con != null)
					con.close();
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e)
			{
				System.out.println("FunctionService Method getTitleName : Rollback Exception Error : " + e);
			}
		}

		return alRdbTitle;
	}

	/**
	 * Opens a connection, delegates to the two-argument overload and closes the connection; it
	 * returns "" when the code is not found or anything fails, since every exception is caught
	 * here.
	 */
	public static String getMoiName(String moiCode) throws SQLException
	{
		Connection con = null;
		String moiName = "";
		try
		{
			con = SQLiteConnection.getConnection(config.getDBName());
			moiName = getMoiName(con, moiCode);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (con != null)
					con.close();
			}
			catch (Exception e)
			{
				System.out.println("GetProvinceService Method getMoiName : Exception Error : " + e);
			}
		}
		return moiName;
	}

	/**
	 * Uses the caller's connection and closes only its own statement and result set, so the caller
	 * can run several lookups on one open connection and must close it.
	 */
	public static String getMoiName(Connection con, String moiCode)
	{
		String moiName = "";
		String sql;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			// All matched rows share moi_code, so the first row, which under INUSE DESC is the
			// one with the highest INUSE, is kept. The result is "" when nothing matches or on
			// error.
			sql = " select moi_name from rdbmoi  where moi_code = ? order by MOI_CODE, inuse desc";
			stmt = con.prepareStatement(sql);
			stmt.setString(1, moiCode);
			rs = stmt.executeQuery();
			if (rs.next())
			{
				moiName = rs.getString("MOI_NAME");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e)
			{

			}
		}
		return moiName;
	}

	/**
	 * Returns "" when no title has the code or the query fails; each found DESCRIPTION is passed
	 * through Tools.chkNull before it is kept.
	 */
	public static String fnGetTitleName(String titleCode) throws Exception
	{
		String titleName = "";
		Connection con = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		String sql;

		try
		{
			con = SQLiteConnection.getConnection(config.getDBName());

			sql = "Select DESCRIPTION from RDBTITLE WHERE TITLE_CODE= ?";

			stmt = con.prepareStatement(sql);
			stmt.setString(1, titleCode);
			rs = stmt.executeQuery();

			// If several rows share the title code, the description of the last row read is the
			// one returned.
			while (rs.next())
			{
				titleName = Tools.chkNull(rs.getString("DESCRIPTION"));
			}

		}
		catch (Exception e)
		{
			System.out.println("fnGetTitleName : Exception Error : " + e);
		}
		finally
		{
			try
			{
				if (con != null)
					con.close();
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e)
			{

			}
		}
		return titleName;
	}

	/*************************************************** Load Database ***** End  ***********************************/

	public static String genFullAddress(String addNo, String mooNo, String buildName, String floorNo,
			String roomNo, String villageName, String soi, String yaek, String streetName, String moiCode,
			String postalCode)
	{
		// Appends each non-empty part with a leading space and its Thai label, in a fixed order:
		// house number, moo, building or village, soi, yaek. Example: addNo "12", mooNo "3", the
		// rest empty gives "12 หมู่ 3"; with addNo empty the result starts with a space.
		String fullAddr = "";
		try
		{
			if (!Tools.chkNull(addNo).equals(""))
				fullAddr = addNo;
			if (!Tools.chkNull(mooNo).equals(""))
				fullAddr = fullAddr + " หมู่ " + mooNo;
			if (!Tools.chkNull(buildName).equals(""))
			{
				// A building name brings in floor and room even when they are empty, and the
				// village name is then left out.
				fullAddr = fullAddr + " อาคาร" + buildName;
				fullAddr = fullAddr + " ชั้น " + floorNo;
				fullAddr = fullAddr + " ห้อง " + roomNo;
			}
			else
			{
				if (!Tools.chkNull(villageName).equals(""))
					fullAddr = fullAddr + " หมู่บ้าน" + villageName;
			}
			if (!Tools.chkNull(soi).equals(""))
				fullAddr = fullAddr + " ซอย" + soi;
			if (!Tools.chkNull(yaek).equals(""))
				fullAddr = fullAddr + " แยก" + yaek;
		}
		catch (Exception e)
		{
			System.out.println("SVSReportDTO Method setAddress : Rollback Exception Error : " + e);
		}
		return fullAddr;
	}

	public static String genFullAddress2(String streetName, String tambonName, String amphurName, String provinceName,
			String postalCode)
	{
		// Street comes first with no leading space, then tambon, amphur and province, each added
		// only when non-empty. Example: street "A", province "B", postal "10100" gives "ถนนA B
		// 10100".
		String fullAddr2 = "";
		try
		{
			if (!Tools.chkNull(streetName).equals(""))
				fullAddr2 = fullAddr2 + "ถนน" + streetName;
			if (!Tools.chkNull(tambonName).equals(""))
				fullAddr2 = fullAddr2 + " ตำบล/แขวง" + tambonName;

			if (!Tools.chkNull(amphurName).equals(""))
				fullAddr2 = fullAddr2 + " อำเภอ/เขต" + amphurName;

			if (!Tools.chkNull(provinceName).equals(""))
				fullAddr2 = fullAddr2 + " " + provinceName;

			// Appended without a check, so an empty postal code still leaves a trailing space.
			fullAddr2 = fullAddr2 + " " + postalCode;
		}
		catch (Exception e)
		{
			System.out.println("SVSReportDTO Method setAddress2 : " + e);
		}
		return fullAddr2;
	}

	/**
	 * Returns the description for the income type and BD_ID pair, a fixed Thai label when no row
	 * matches, or "" if the query fails.
	 */
	public static String getIncomeTypeDesc(double incTypeCode, double bdId)
	{
		String incomeTypeDesc = "";
		Connection con = null;
		ResultSet rs = null;
		Statement stmt = null;
		String sql;

		try
		{
			con = SQLiteConnection.getConnection(config.getDBName());

			// The doubles are concatenated into the SQL text, so Java prints them in decimal form:
			// incTypeCode 1 and bdId 2 give "INC_TYPE_CODE = 1.0 AND BD_ID = 2.0".
			sql = " SELECT  INC_TYPE_DESC FROM MST_INCOME  WHERE INC_TYPE_CODE = "
					+ incTypeCode + " AND BD_ID = " + bdId;
			stmt = con.createStatement();
			rs = stmt.executeQuery(sql);

			if (rs.next())
			{
				incomeTypeDesc = rs.getString("INC_TYPE_DESC");
			}
			else
			{
				incomeTypeDesc = "ไม่ระบุประเภทเงินได้";
			}
		}
		catch (Exception e)
		{
			System.out.println("Method getIncomeTypeDesc : Rollback Exception Error : " + e);
		}
		finally
		{
			try
			{
				if (con != null)
					con.close();
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e)
			{

			}
		}
		return incomeTypeDesc;
	}

	/**
	 * A file counts as sent when any SWC_REFDOCNO row carries its name; a query error also yields
	 * false.
	 */
	public static boolean checkSentFile(String fileName)
	{
		boolean hasSent = false;
		Connection con = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		String sql;

		try
		{
			con = SQLiteConnection.getConnection(config.getDBName());

			sql = " SELECT * FROM SWC_REFDOCNO  WHERE FILENAME = ?;";
			stmt = con.prepareStatement(sql);
			stmt.setString(1, fileName);
			rs = stmt.executeQuery();

			if (rs.next())
			{
				hasSent = true;
			}
			else
			{
				hasSent = false;
				System.out.println("***** This file never sent to WHTSVS");
			}
		}
		catch (Exception e)
		{
			System.out.println("Method checkSentFile : Rollback Exception Error : " + e);
		}
		finally
		{
			try
			{
				if (con != null)
					con.close();
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e)
			{

			}
		}
		return hasSent;
	}

	/**
	 * Returns the PND_ID of the most recently inserted row for the file, tax year and month, or ""
	 * when there is none; query errors are logged and rethrown to the caller.
	 */
	public static String getPNDID(String fileName, String taxYear, String taxMonth) throws Exception
	{
		String pndId = "";
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			con = SQLiteConnection.getConnection(config.getDBName());
			String sql = "SELECT PND_ID, ROWID,ONLINE_FLAG FROM SWC_REFDOCNO WHERE FILENAME = ? AND TAX_YEAR = ? AND TAX_MONTH = ? ORDER BY ROWID DESC;";
			stmt = con.prepareStatement(sql);
			stmt.setString(1, fileName);
			stmt.setString(2, taxYear);
			stmt.setString(3, taxMonth);
			// Combined with ORDER BY ROWID DESC, only the newest matching row is fetched.
			stmt.setMaxRows(1);
			rs = stmt.executeQuery();
			if (rs.next())
			{
				pndId = rs.getString("PND_ID");
			}
		}
		catch (Exception e)
		{
			System.err.println("<< Error while getPNDID >>");
			logger.error(e);
			throw e;
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (con != null)
					con.close();
			}
			catch (Exception e)
			{

			}
		}
		return pndId;
	}

	/****************************************** WS Method *************************************************************/
	public static GetRefDocNoResponseDTO getSvsRefDocNo(String fileName, String nid,
			String formCode, String formType, String taxYear, String taxMonth) throws Exception
	{
		// Read again from the same config file on every call.
		ResourcesFactory resource = new ResourcesFactory("config/config.xml");
		String certName = resource.getClientPubKeyName();
		String pathServerPublicKey = resource.getPathServerKey() + resource.getServerPubKeyName();
		String pathClientPublicKey = resource.getPathClientKey() + resource.getClientPubKeyName();
		String serviceUrl = resource.getPathWebServiceHome() + "/rest/refdocnoservice/getrefdocno";
		GetRefDocNoResponseDTO ret = new GetRefDocNoResponseDTO();

		try
		{
			// This local config hides the static field for the rest of the try block.
			ClientConfig config = new DefaultClientConfig();
			Client client = Client.create(config);
			WebResource webResource = client.resource(serviceUrl);

			X509Certificate cert = CertUtil.getCert(pathClientPublicKey);
			String certSerial = CertUtil.getCertSerialNumber(cert);

			GetRefDocNoRequestDTO req = new GetRefDocNoRequestDTO();
			req.setNid(nid);
			req.setFormCode(formCode);
			req.setFormType(formType);
			req.setTaxYear(taxYear);
			req.setTaxMonth(taxMonth);
			req.setCertSerial(certSerial);
			req.setCertName(certName);

			// Has to run before the request is sent, because the reference fields below come from
			// the stored PND_ID; an error here aborts the call.
			String pndId = getPNDID(fileName, taxYear, taxMonth);

			if (!"".equals(pndId))
			{
				// PND_ID is a colon-separated string whose first five fields are refDocNo,
				// whtCcode, totNum, totAmt and totTax, e.g. "R1:C1:3:100.00:3.00". Fewer fields
				// throw an index exception, which passes to the caller without the E0028 log
				// entry. When PND_ID is "", these request fields stay unset.
				String[] pndIdArr = pndId.split(":");
				req.setRefDocNo(pndIdArr[0]);
				req.setWhtCcode(pndIdArr[1]);
				req.setTotNum(pndIdArr[2]);
				req.setTotAmt(pndIdArr[3]);
				req.setTotTax(pndIdArr[4]);
			}

			// The configured username and password are each encrypted with the server public key,
			// then Base64 encoded.
			BASE64Encoder encoder = new BASE64Encoder();
			req.setUsername(encoder.encodeBuffer(SignUtils.encryptWithServerPubKey(pathServerPublicKey,
					resource.getUsername())));
			req.setPassword(encoder.encodeBuffer(SignUtils.encryptWithServerPubKey(pathServerPublicKey,
					resource.getPassword())));
			req.setVersion("1.5");

			logger.info("WS request >> nid: " + nid
					+ " ,formCode: " + formCode
					+ " ,formType: " + formType
					+ " ,taxYear: " + taxYear
					+ " ,taxMonth: " + taxMonth
					+ " ,username: " + resource.getUsername()
					+ " ,certName: " + certName
					+ " ,certSerial: " + certSerial
					+ " ,version:1.5.0"
					+ " ,refDocNo: " + req.getRefDocNo()
					+ " ,whtCcode: " + req.getWhtCcode()
					+ " ,totNum:" + req.getTotNum()
					+ " ,totAmt: " + req.getTotAmt()
					+ " ,totTax: " + req.getTotTax());

			Gson gson = new Gson();
			// The request goes out as JSON and the reply text is parsed back into
			// GetRefDocNoResponseDTO with the same Gson.
			String strRet = webResource.type("application/json")
					.post(String.class, gson.toJson(req));
			logger.info("WS response <<" + strRet);
			ret = gson.fromJson(strRet, GetRefDocNoResponseDTO.class);

			// A certificate status other than "0" fails first; a null RefDocNo is checked only
			// after that. Both throw a plain Exception, which is not caught below and so reaches
			// the caller.
			if (!ret.getCertErrorStatus().equals("0"))
			{
				logger.info("***** Certificate status incorrect: " + ret.getCertErrorMessage());
				throw new Exception("Certificate status incorrect");
			}
			else if (ret.getRefDocNo() == null)
			{
				logger.info("***** This file is uploaded unfinished.");
				throw new Exception("This file is uploaded unfinished");
			}
		}
		catch (ClientHandlerException ex)
		{
			logger.error("<< Error while get the RefDocNo >>");
			try
			{
				logger.error(ex);
				LoggerSQLite.log("E0028", "Cannot connect to SVS RefDocNo service");
			}
			catch (Exception e)
			{
				java.util.logging.Logger.getLogger(FileUtils.class.getName()).log(Level.SEVERE, null, e);
			}
			throw ex;
		}

		return ret;
	}

	/**
	 * Stores the returned RefDocNo, trimmed, marks the row printed with today's date and resets
	 * CER_STAT to '0'. pndType is matched against FORM_CODE, and the row is selected by format,
	 * NID, send count, month and year. A null RefDocNo fails at trim() and is rethrown;
	 * getSvsRefDocNo throws before returning such a reply.
	 */
	public static void updateSwcRefdocNoData(GetRefDocNoResponseDTO svsResponseData,
			String fileFormat, String nid, String pndType, String taxMonth, String taxYear, String noOfSend) throws Exception
	{
		Connection con = null;
		PreparedStatement stmt = null;
		String sql = "";

		try
		{
			con = SQLiteConnection.getConnection(config.getDBName());

			Day today = new Day();
			today.setYearType('E');

			// The date is put into the SQL text itself, while every other value is bound as a
			// parameter.
			sql = " UPDATE SWC_REFDOCNO  SET REF_DOC_NO=?"
					+ " ,PRINT_STATUS='1' ,PRINT_DATE='" + today.toString() + "' ,CER_STAT='0'"
					+ " WHERE FORMAT = ? AND NID = ? AND NO_OF_SEND = ? AND TAX_MONTH = ? AND TAX_YEAR = ? AND FORM_CODE = ?";

			stmt = con.prepareStatement(sql);
			stmt.setString(1, svsResponseData.getRefDocNo().trim());
			stmt.setString(2, fileFormat);
			stmt.setString(3, nid);
			stmt.setString(4, noOfSend);
			stmt.setString(5, taxMonth);
			stmt.setString(6, taxYear);
			stmt.setString(7, pndType);
			stmt.executeUpdate();
		}
		catch (Exception e)
		{
			logger.error("<< Error while updateSwcRefdocNoData >>");
			logger.error(e);
			throw e;
		}
		finally
		{
			try
			{
				if (con != null)
					con.close();
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e)
			{

			}
		}
	}

	/**
	 * Tax month and year are not in the WHERE clause, so rows for every period that share format,
	 * NID, send count and form code all get the new CER_STAT.
	 */
	public static void updateCerStatData(String cerStat, String fileFormat,
			String nid, String noOfSend, String pndType) throws Exception
	{
		Connection con = null;
		PreparedStatement stmt = null;
		String sql = "";
		try
		{
			con = SQLiteConnection.getConnection(config.getDBName());
			sql = " UPDATE SWC_REFDOCNO  SET CER_STAT=?"
					+ " WHERE FORMAT = ? AND NID = ? AND NO_OF_SEND = ? AND FORM_CODE = ?";
			stmt = con.prepareStatement(sql);
			stmt.setString(1, cerStat);
			stmt.setString(2, fileFormat);
			stmt.setString(3, nid);
			stmt.setString(4, noOfSend);
			stmt.setString(5, pndType);
			stmt.executeUpdate();
		}
		catch (Exception e)
		{
			System.err.println("<< Error while updateCerStatData >>");
			logger.error(e);
			throw e;
		}
		finally
		{
			try
			{
				if (con != null)
					con.close();
				if (stmt != null)
					stmt.close();
			}
			catch (Exception e)
			{

			}
		}
	}

	/**
	 * Reads ONLINE_FLAG of the newest row for the file name through getBoolean; it returns false
	 * when no row exists and rethrows query errors.
	 */
	public static Boolean getOnlineFlag(String fileName) throws Exception
	{
		Boolean onlineFlag = false;
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			con = SQLiteConnection.getConnection(config.getDBName());
			String sql = " SELECT ROWID,ONLINE_FLAG FROM SWC_REFDOCNO  WHERE FILENAME = ? ORDER BY ROWID DESC;";
			stmt = con.prepareStatement(sql);
			stmt.setString(1, fileName);
			stmt.setMaxRows(1);
			rs = stmt.executeQuery();

			if (rs.next())
			{
				onlineFlag = rs.getBoolean("ONLINE_FLAG");
			}
		}
		catch (Exception e)
		{
			System.err.println("<< Error while getOnlineFlag >>");
			logger.error(e);
			throw e;
		}
		finally
		{
			try
			{
				if (rs != null)
					rs.close();
				if (stmt != null)
					stmt.close();
				if (con != null)
					con.close();
			}
			catch (Exception e)
			{

			}
		}
		return onlineFlag;
	}
}
