/*
 * Builds a request to replace an already-registered document, fills in a clinical document to go
 * with it, and sends both through aritServices.sendMsg. After a successful login it reads a
 * message template and a document template and fills their ${NAME} placeholders with patient,
 * author, document and submission values, fresh random UUIDs and the current timestamp. It writes
 * both filled texts under filetest/input, sends them, and writes the reply under filetest/output.
 * The test passes only when a reply came back: a failed login or a send that throws leaves
 * actualReturn null, and assertNotNull then fails.
 */
package com.renlario;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class TestReplaceDocumentPositiva extends TestAg {

    public TestReplaceDocumentPositiva(String aParm) {
        super(aParm);
    }

    public void testSendMsg()
            throws IOException {
        // Code of the sending doctor: used both to log in and as the CF_MEDICO_INVIO value in the
        // message.
        String cf = "DCTMDC70A01H501X";
        String nomeMedico = "Mario";
        String cognomeMedico = "Bianchi";
        String authorInstitution = "STRUTTURA ESEMPIO";
        String authorSpecialty = "CARDIOLOGIA";
        // Building and sending the request happen only when login returns true; otherwise
        // actualReturn stays null and the final assertion fails.
        boolean isLogged = aritServices.login(cf, "<PASSWORD>");
        String actualReturn = null;
        if(isLogged){
            // Identifier of the registered document that this submission replaces; it fills
            // DOCUMENT_TO_REPLACE_UUID, while RPLC fills ASSOCIATION_TYPE.
            String uuidDocumentoDaSostituire = "urn:uuid:f4a32ff6-c5ad-4ffd-865b-88c5c9c93fae";
            String associationType = "RPLC";
            if(isLogged){
                String operazione = "DocumentRepository_ProvideAndRegisterDocumentSetB";

                String msgout = readFile(curDir+"/filetest/ag_gen/replace-submit-ok.xml");
                String cda = readFile(curDir+"/filetest/ag_gen/cda-submit-ok.xml");

                // The text read on the line above is replaced by this file's content, so this file
                // is the document that gets sent.
                cda = readFile(curDir+"/filetest/ag_gen/referti_gen/ref_GEN3.xml");

                // doc values
                String id = java.util.UUID.randomUUID().toString();
                // New random values on each run, so every submission carries new document and
                // submission-set identifiers; uid is printed at the end so the new document can be
                // found.
                String uid = java.util.UUID.randomUUID().toString();

                // submission values
                String submissionSet = java.util.UUID.randomUUID().toString();
                String submissionSetUid = java.util.UUID.randomUUID().toString();

                // paziente
                String idPaziente = "98761";
                String nome = "esempio";
                String cognome = "Paziente";
                String sesso = "M";
                String dataNascita = "19600101";
                String codiceFiscale = "PZNTST60A01H501Y";
                String telefono = "0550000000";

                // Fourteen-digit local timestamp in yyyyMMddHHmmss form, reused below as creation,
                // submission and update time so all three match.
                String creationDate = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date());
                String submissionDate=creationDate;
                String idDominio = "2.16.840.1.113883.2.9.2.130.4.1";
                String tipoDocumento = "REF-LAB";
                //tipo cda
                tipoDocumento = "47045-0";

                // replace paziente
                msgout = msgout.replaceAll("\\$\\{COGNOME_PAZIENTE\\}", cognome);
                msgout = msgout.replaceAll("\\$\\{NOME_PAZIENTE\\}", nome);

                msgout = msgout.replaceAll("\\$\\{DATA_NASCITA_PAZIENTE\\}", dataNascita);
                msgout = msgout.replaceAll("\\$\\{SESSO_PAZIENTE\\}", sesso);

                // replace cda
                cda = cda.replaceAll("\\$\\{COGNOME_PAZIENTE\\}", cognome);
                cda = cda.replaceAll("\\$\\{NOME_PAZIENTE\\}", nome);

                cda = cda.replaceAll("\\$\\{DATA_NASCITA_PAZIENTE\\}", dataNascita);
                cda = cda.replaceAll("\\$\\{SESSO_PAZIENTE\\}", sesso);
                cda = cda.replaceAll("\\$\\{CODICE_FISCALE\\}", codiceFiscale);
                cda = cda.replaceAll("\\$\\{ID_PAZIENTE\\}", idPaziente);
                cda = cda.replaceAll("\\$\\{TELEFONO_PAZIENTE\\}", telefono);

                cda = cda.replaceAll("\\$\\{NOME_MEDICO\\}", nomeMedico);
                cda = cda.replaceAll("\\$\\{COGNOME_MEDICO\\}", cognomeMedico);

                // medico
                msgout = msgout.replaceAll("\\$\\{CF_MEDICO_INVIO\\}", cf);
                msgout = msgout.replaceAll("\\$\\{NOME_MEDICO\\}", nomeMedico);
                msgout = msgout.replaceAll("\\$\\{COGNOME_MEDICO\\}", cognomeMedico);

                // replace date
                msgout = msgout.replaceAll("\\$\\{CREATION_TIME\\}", creationDate);

                // replace doc values
                msgout = msgout.replaceAll("\\$\\{DOCUMENT_TYPE\\}", tipoDocumento);
                msgout = msgout.replaceAll("\\$\\{DOCUMENT_ID\\}", id);
                msgout = msgout.replaceAll("\\$\\{DOCUMENT_UUID\\}", uid);

                // replace submission values
                msgout = msgout.replaceAll("\\$\\{SUBMISSION_SET\\}", submissionSet);
                msgout = msgout.replaceAll("\\$\\{SUBMISSIONSET_UUID\\}", submissionSetUid);

                //paziente
                msgout = msgout.replaceAll("\\$\\{ID_PAZIENTE\\}", idPaziente);


                msgout = msgout.replaceAll("\\$\\{ID_DOMINIO\\}", idDominio);

                msgout = msgout.replaceAll("\\$\\{SUBMISSION_TIME\\}", submissionDate);

                // Confidentiality is fixed to N.
                msgout = msgout.replaceAll("\\$\\{CONFIDENZIALITA\\}", "N");


                msgout = msgout.replaceAll("\\$\\{AUTHOR_INSTITUTION\\}", authorInstitution);

                msgout = msgout.replaceAll("\\$\\{AUTHOR_SPECIALTY\\}", authorSpecialty);

                msgout = msgout.replaceAll("\\$\\{DOCUMENT_TO_REPLACE_UUID\\}", uuidDocumentoDaSostituire);
                msgout = msgout.replaceAll("\\$\\{DATA_AGGIORNAMENTO\\}", creationDate);

                msgout = msgout.replaceAll("\\$\\{ASSOCIATION_TYPE\\}", associationType);

                // save file
                File fileInput = new File(curDir+"/filetest/input/ag-submit/tc1_1_provide_and_register_request.xml");
                FileUtils.writeStringToFile(fileInput, msgout);

                File cdaInput = new File(curDir+"/filetest/input/ag-submit/cda.xml");
                FileUtils.writeStringToFile(cdaInput, cda);

                // A send failure is only printed; actualReturn stays null and the assertion below
                // reports it.
                try {
                    actualReturn = aritServices.sendMsg(operazione, msgout, cda);
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }

                // save file
                File fileOutput = new File(curDir+"/filetest/output/ag-submit/tc1_1_provide_and_register_response.xml");
                FileUtils.writeStringToFile(fileOutput, actualReturn);

                System.out.println("document uid: urn:uuid:"+uid);

            }

        }
        assertNotNull(actualReturn);


    }
        /**
         * Reads an integer counter from the file, adds one, writes the new value back and returns
         * it; a file holding 7 is rewritten as 8 and 8 is returned. Content that is not a whole
         * number makes Integer.parseInt throw NumberFormatException.
         */
        private int getProg(String file){
            int prog = Integer.parseInt(readFile(file))+1;
            writeFile(file, prog+"");
            return prog;
        }



}
