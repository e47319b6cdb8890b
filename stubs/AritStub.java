/*
 * Stand-in for the back end and its sign-in: documents kept in memory.
 * From the project's root: java stubs/AritStub.java [port]
 */
import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

public class AritStub {

    static final String REPOSITORY = "2.16.840.1.113883.2.9.3.13.1";
    static final String XDSB = "urn:ihe:iti:xds-b:2007", RIM = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";
    static final Properties users = new Properties();
    static final Set<String> tickets = new HashSet<>();
    // entry id -> {uniqueId, mimeType, document, status}
    static final Map<String, String[]> entries = new HashMap<>();

    public static void main(String[] args) throws IOException {
        users.load(Files.newBufferedReader(Path.of("stubs/utenti.properties")));
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/arit/", AritStub::handle);
        server.start();
    }

    static void handle(HttpExchange ex) throws IOException {
        String op = ex.getRequestURI().getPath().substring(6);
        String body = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        int status = 200;
        String reply;
        try {
            if (op.equals("login")) {
                Map<String, String> form = new HashMap<>();
                for (String pair : body.split("&")) {
                    String[] kv = pair.split("=", 2);
                    form.put(kv[0], URLDecoder.decode(kv[kv.length - 1], UTF_8));
                }
                String password = users.getProperty(form.getOrDefault("user", ""));
                reply = UUID.randomUUID().toString();
                if (password != null && password.equals(form.get("password"))) {
                    tickets.add(reply);
                } else {
                    status = 401;
                    reply = "wrong user or password";
                }
            } else if (!tickets.contains(("" + ex.getRequestHeaders().getFirst("Authorization")).replace("Bearer ", ""))) {
                status = 401;
                reply = "no ticket";
            } else if (op.equals("DocumentRepository_ProvideAndRegisterDocumentSetB")) {
                reply = provide(parse(body));
            } else if (op.equals("RetrieveDocumentSetRequest") || op.equals("repoRequest")) {
                reply = retrieve(parse(body));
            } else {
                status = 404;
                reply = op;
            }
        } catch (Exception e) {
            status = 500;
            reply = e.toString();
        }
        byte[] out = reply.getBytes(UTF_8);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    // on any error stores nothing
    static String provide(Element request) {
        List<String> errors = new ArrayList<>();
        Map<String, String[]> added = new HashMap<>();
        for (Element eo : list(request, RIM, "ExtrinsicObject")) {
            String id = eo.getAttribute("id"), uniqueId = null, data = null;
            for (Element ei : list(eo, RIM, "ExternalIdentifier")) {
                if (ei.getAttribute("identificationScheme").equals("urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab")) {
                    uniqueId = ei.getAttribute("value");
                }
            }
            for (Element d : list(request, XDSB, "Document")) {
                data = d.getAttribute("id").equals(id) ? d.getTextContent().trim() : data;
            }
            if (data == null) {
                errors.add("XDSMissingDocument no Document for " + id);
            } else {
                String text = new String(Base64.getMimeDecoder().decode(data), UTF_8);
                added.put(id, new String[] {uniqueId, eo.getAttribute("mimeType"), text, "Approved"});
            }
        }
        List<String> replaced = new ArrayList<>();
        for (Element as : list(request, RIM, "Association")) {
            String target = as.getAttribute("targetObject");
            if (as.getAttribute("associationType").endsWith(":RPLC")) {
                if (!"Approved".equals(entries.getOrDefault(target, new String[4])[3])) {
                    errors.add("XDSRegistryError replaced entry unknown or not Approved: " + target);
                }
                replaced.add(target);
            }
        }
        if (errors.isEmpty()) {
            entries.putAll(added);
            replaced.forEach(target -> entries.get(target)[3] = "Deprecated");
        }
        return envelope(registryResponse(errors));
    }

    static String retrieve(Element request) {
        List<String> errors = new ArrayList<>();
        String found = "";
        for (Element dr : list(request, XDSB, "DocumentRequest")) {
            String repository = text(dr, "RepositoryUniqueId"), uniqueId = text(dr, "DocumentUniqueId");
            String[] entry = null;
            for (String[] e : entries.values()) {
                entry = REPOSITORY.equals(repository) && uniqueId.equals(e[0]) ? e : entry;
            }
            if (entry == null) {
                errors.add("XDSDocumentUniqueIdError not found: " + repository + " " + uniqueId);
            } else {
                found += "<xdsb:DocumentResponse><xdsb:RepositoryUniqueId>" + REPOSITORY
                        + "</xdsb:RepositoryUniqueId><xdsb:DocumentUniqueId>" + escape(uniqueId)
                        + "</xdsb:DocumentUniqueId><xdsb:mimeType>" + escape(entry[1]) + "</xdsb:mimeType><xdsb:Document>"
                        + Base64.getEncoder().encodeToString(entry[2].getBytes(UTF_8))
                        + "</xdsb:Document></xdsb:DocumentResponse>";
            }
        }
        return envelope("<xdsb:RetrieveDocumentSetResponse>" + registryResponse(errors) + found
                + "</xdsb:RetrieveDocumentSetResponse>");
    }

    static String registryResponse(List<String> errors) {
        String response = "<rs:RegistryResponse status=\"urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:"
                + (errors.isEmpty() ? "Success\"/>" : "Failure\"><rs:RegistryErrorList>");
        for (String e : errors) {
            String[] codeContext = e.split(" ", 2);
            response += "<rs:RegistryError errorCode=\""
                    + codeContext[0] + "\" codeContext=\"" + escape(codeContext[1]) + "\"/>";
        }
        return errors.isEmpty() ? response : response + "</rs:RegistryErrorList></rs:RegistryResponse>";
    }

    static String envelope(String body) {
        return "<soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\""
                + " xmlns:xdsb=\"" + XDSB + "\" xmlns:rs=\"urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
    }

    static Element parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(UTF_8))).getDocumentElement();
    }

    static List<Element> list(Element parent, String ns, String name) {
        NodeList nodes = parent.getElementsByTagNameNS(ns, name);
        List<Element> result = new ArrayList<>();
        for (int i = 0; i < nodes.getLength(); i++) {
            result.add((Element) nodes.item(i));
        }
        return result;
    }

    static String text(Element parent, String name) {
        List<Element> found = list(parent, XDSB, name);
        return found.isEmpty() ? "" : found.get(0).getTextContent().trim();
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
