/*
 * Sends a request to retrieve a document, built from a template, and separately turns a Base64
 * payload into a file. testSendMsg logs in, fills the document and repository id placeholders in
 * the retrieve template, and saves the request. It then sends the request without a document
 * attachment, saves the reply, and asserts that a reply came back.
 */
package com.renlario;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;

public class TestRepositoryRetrieve extends TestAg {


    public TestRepositoryRetrieve(String aParm) {
        super(aParm);
    }

    /**
     * Reads the whole file as text and writes its Base64-decoded bytes out; getBytes uses the
     * platform charset, which is harmless here because Base64 text is plain ASCII.
     */
    public void test() throws Exception {
        // decodes a base64 payload into a pdf file
        String pdf = FileUtils.readFileToString(new File("C:/workspaces/arit/Client_java/filetest/file.xml"));
        FileOutputStream fos = new FileOutputStream("c:/temp/file.pdf");
        fos.write(Base64.decodeBase64(pdf.getBytes()));
        fos.close();


    }

    public void testSendMsg()
            throws IOException {
        String cf = "DCTMDC70A01H501X";
        boolean isLogged = aritServices.login(cf, "<PASSWORD>");
        String actualReturn = null;
        // The assertion is inside this check, so a failed login ends the test without a failure.
        if(isLogged){
            String operazione = "RetrieveDocumentSetRequest";

            String msgout = readFile(curDir+"/filetest/ag_gen/retrieve.xml");


            // Fills ${id_documento} and ${id_repository} with a fixed document id and repository
            // id; the $ and braces are escaped because replaceAll takes a regex.
            msgout = msgout.replaceAll("\\$\\{id_documento\\}", "urn:oid:c19a5087-3736-435d-a11a-8a23dcecbded");
            msgout = msgout.replaceAll("\\$\\{id_repository\\}", "2.16.840.1.113883.2.9.3.13.1");


            File fileInput = new File(curDir+"/filetest/input/ag-retrieve/tc2_3_retrieve_document_request.xml");
            FileUtils.writeStringToFile(fileInput, msgout);

            try {
                // The two-argument sendMsg sends only the request, with no document attached.
                actualReturn = aritServices.sendMsg(operazione, msgout);
            } catch (Exception ex1) {
                ex1.printStackTrace();
            }

            // save file
            File fileOutput = new File(curDir+"/filetest/output/ag-retrieve/tc2_3_retrieve_document_response.xml");
            FileUtils.writeStringToFile(fileOutput, actualReturn);

            assertNotNull(actualReturn);

        }
    }


    /**
     * Ignores the login result and sends a message read from an absolute path under the
     * repoRequest operation, asserting only that a reply arrived.
     */
    public void XtestSendMsgNoSynapse(){
        aritServices.login("user1", "user1");
            String operazione = "repoRequest";
            String actualReturn = null;
            String msgout = readFile("C:/workspaces/arit/mille/_messages/retrieve.xml");
                try {
                    actualReturn = aritServices.sendMsg(operazione, msgout);
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }
            assertNotNull(actualReturn);
    }


}
