/*
 * Stand-in for the trips server at www.trips.example/mob/, which can't be had here. It answers
 * photoApp's requests by path, from the records in trips.txt and the logo and photo files beside it.
 * photoApp reaches it through the JVM's HTTP proxy settings. From the project root:
 *     java stubs/TripServer.java [port]
 */
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class TripServer implements HttpHandler
{
    private final File dir;
    private final List<String[]> records = new ArrayList<String[]>();

    public TripServer(File dir) throws IOException
    {
        this.dir = dir;
        for (String line : Files.readAllLines(new File(dir, "trips.txt").toPath()))
            if (!line.startsWith("#") && line.trim().length() > 0)
                records.add(line.split(",", 5));
    }

    /** Serves the data in dir on the given port of the loopback address (0 takes a free one). */
    public static HttpServer start(int port, File dir) throws IOException
    {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/mob/", new TripServer(dir));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException
    {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, new File("stubs"));
        System.out.println("trips server stand-in on 127.0.0.1:" + server.getAddress().getPort());
    }

    public void handle(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        String destId = param(exchange, "dest_id"), hid = param(exchange, "hid");
        byte[] body = null;
        if (path.equals("/mob/logo.gif"))
            body = Files.readAllBytes(new File(dir, "logo.gif").toPath());
        else if (path.equals("/mob/get_dest_name.php"))
            body = list("dest", null, 2);
        else if (path.equals("/mob/get_dest_id.php"))
            body = list("dest", null, 1);
        else if (path.equals("/mob/get_hotel_name.php"))
            body = list("hotel", destId, 3);
        else if (path.equals("/mob/get_hotel_id.php"))
            body = list("hotel", destId, 1);
        else if (path.equals("/mob/get_tariff.php"))
        {
            for (String[] r : records)
                if (r[0].equals("hotel") && r[1].equals(hid))
                    body = r[4].getBytes("UTF-8");
        }
        else if (path.equals("/mob/get_image_count.php"))
        {
            int count = 0;
            while (photo(hid, "" + (count + 1)).isFile())
                count++;
            body = ("" + count).getBytes("UTF-8");
        }
        else if (path.equals("/mob/fetch_image.php") && photo(hid, param(exchange, "cid")).isFile())
            body = Files.readAllBytes(photo(hid, param(exchange, "cid")).toPath());

        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null)
        {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    /** The given column of every record of a kind, each followed by "|"; destId keeps only its hotels. */
    private byte[] list(String kind, String destId, int column) throws IOException
    {
        StringBuilder text = new StringBuilder();
        for (String[] r : records)
            if (r[0].equals(kind) && (destId == null || r[2].equals(destId)))
                text.append(r[column]).append('|');
        return text.toString().getBytes("UTF-8");
    }

    private File photo(String hid, String cid)
    {
        return new File(dir, "photos/" + hid + "-" + cid + ".png");
    }

    private static String param(HttpExchange exchange, String name)
    {
        String query = exchange.getRequestURI().getQuery();
        if (query != null)
            for (String pair : query.split("&"))
                if (pair.startsWith(name + "="))
                    return pair.substring(name.length() + 1);
        return null;
    }
}
