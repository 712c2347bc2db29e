/*
 * Downloads a service-pack-specific template zip from the configured web service and unpacks it
 * into a "template" folder under the configured home directory. It builds a JSON request holding
 * the zip's file name and POSTs it. On HTTP 200 it buffers the whole response body in memory,
 * writes it to a zip in the home directory, extracts that zip and then deletes it. Each outcome
 * produces a status message that the method returns: success, a download error, or a connection
 * failure that is also recorded in the SQLite log under code E0028.
 */
package th.go.rd.wht.rdform.report.Download;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.logging.Level;

import lombok.SneakyThrows;

import org.apache.log4j.Logger;

import th.go.rd.wht.rdform.log.LoggerSQLite;
import th.go.rd.wht.rdform.report.dto.DownloadFileRequestDTO;
import th.go.rd.wht.rdform.utils.CompressorUtils;
import th.go.rd.wht.rdform.utils.FileUtils;
import th.go.rd.wht.rdform.utils.ProductInfo;
import th.go.rd.wht.rdform.utils.ResourcesFactory;

public class DownloadTemplate {

    private static final Logger logger = Logger.getRootLogger();

    public static void main(String[] args) {
        getTemplateFile();
    }

    @SneakyThrows
    public static String getTemplateFile() {
        String TemplateFile;
        String pathSaveTemplate;
        String msg = "";

        ResourcesFactory config = new ResourcesFactory("config/config.xml");
        pathSaveTemplate = config.getPathHomeDir();
        // The service pack is embedded in the name, so a pack value of "SP3" requests
        // "swc_gui_template_SP3.zip".
        String fileName = "swc_gui_template_" + ProductInfo.getServicePack() + ".zip";

        ResourcesFactory resource = new ResourcesFactory("config/config.xml");
        String serviceUrl = resource.getPathWebServiceHome() + "/rest/downloadfile/downloadfile";

        try {
            Gson gson = new Gson();
            DownloadFileRequestDTO req = new DownloadFileRequestDTO();
            req.setFileName(fileName);
            URL url = new URL(serviceUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            // setDoOutput must be true before getOutputStream can send the JSON body.
            connection.setDoOutput(true);

            // Closing the output stream in try-with-resources finishes the request body before
            // getResponseCode sends the request and waits for the reply.
            try (OutputStream os = connection.getOutputStream()) {
                byte[] input = gson.toJson(req).getBytes(StandardCharsets.UTF_8);
                os.write(input, 0, input.length);
            }
            
            int responseCode = connection.getResponseCode();
            logger.info("Status Code: " + connection.getResponseCode());
            
            if (responseCode == HttpURLConnection.HTTP_OK) {

                File file = new File(pathSaveTemplate);
                TemplateFile = file.getAbsolutePath() + File.separator + fileName;
                // The body is read in 512-byte chunks until read returns -1 and is kept in memory
                // in a buffer that starts at 16 KB and grows as needed; nothing touches the disk
                // until the whole body has arrived.
                ByteArrayOutputStream baos = new ByteArrayOutputStream(16384);
                byte[] buf = new byte[512];
                try (InputStream is = connection.getInputStream()) {
                    while (true) {
                        int len = is.read(buf);
                        if (len == -1) {
                            break;
                        }
                        baos.write(buf, 0, len);
                    }
                }

                FileOutputStream fos = null;
                try {
                    File tempFile = new File(TemplateFile);
                    // Any zip left over from an earlier run is removed before the new one is
                    // written.
                    if (tempFile.exists()) {
                        new File(TemplateFile).delete();
                    }
                    fos = new FileOutputStream(new File(TemplateFile));

                    baos.writeTo(fos);
                    logger.info("***** Download Template file : " + TemplateFile);
                    // The success message is set before extraction; if creating the directory or
                    // unzipping throws an IOException, the catch below replaces it with the error
                    // message.
                    msg = "Download Template file " + TemplateFile + " Success";
                    
                    File storageDirectory = new File(file.getAbsolutePath() + "/template");
                    // mkdir creates only the last folder, so the home directory must already
                    // exist; an error is raised only when "template" is missing and cannot be
                    // created.
                    if (!storageDirectory.exists() && !storageDirectory.mkdir()) {
                        throw new IOException("Error creating directory.");
                    }
                    
                    CompressorUtils.unZip2Directory(TemplateFile, storageDirectory.getAbsolutePath());
                    
                } catch (IOException ioe) {
                    logger.error("***** Download Template is Error");
                    logger.error(ioe.getMessage());
                    msg = "Download Template file " + TemplateFile + " Error";
                    ioe.printStackTrace();
                } finally {
                    if (fos != null) {
                        fos.close();
                    }
                    File f1 = new File(TemplateFile);
                    if (f1.exists()) {
                        f1.delete();
                    }
                }
            } else {
                logger.info("***** Download Template is Error");
                msg = "Download Template is Error";
            }

        } catch (Exception ex) {
            logger.error("<< Error while Download Template file >>");
            try {
                logger.error(ex);
                LoggerSQLite.log("E0028", "Cannot connect to SVS RefDocNo service");
                msg = "Cannot connect to SVS RefDocNo service";
            } catch (Exception e) {
                java.util.logging.Logger.getLogger(FileUtils.class.getName()).log(Level.SEVERE, null, e);
            }
        }
        
        return msg;
    }
}
