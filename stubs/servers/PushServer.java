/* Stand-in for the SDK's push server (outside, not to be had here), on loopback. On the push port
 * it prints a client's "cu_<companyId>_<visitorId>_<androidId>" line, answers CONNECTED, sends KEEP
 * every few seconds, sends each message JSON typed on its input to every client in the SDK's push
 * encoding (DigestEncode.encodePushString, then URL encoding) and prints each "Get ..." line. On
 * the member port it prints each setmu_&_... and clearmu_&_... line.
 * Run: java -cp target/classes servers.PushServer [pushPort] [memberPort], then type message JSON. */
package servers;

import com.renrovel.util.DigestEncode;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class PushServer {
    private static final long KEEP_INTERVAL_MSEC = 3000;

    /** Each line that a client sent, on either port, as printed. */
    public final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
    private final List<PrintWriter> clients = new CopyOnWriteArrayList<PrintWriter>();
    private final ServerSocket pushSocket;
    private final ServerSocket memberSocket;

    public PushServer(int pushPort, int memberPort) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        pushSocket = new ServerSocket(pushPort, 50, loopback);
        memberSocket = new ServerSocket(memberPort, 50, loopback);
        daemon(() -> accept(pushSocket, true));
        daemon(() -> accept(memberSocket, false));
        daemon(this::keepAlive);
    }

    public int getPushPort() {
        return pushSocket.getLocalPort();
    }

    public int getMemberPort() {
        return memberSocket.getLocalPort();
    }

    /** Sends one message JSON to every connected client. */
    public void send(String json) throws IOException {
        String line = URLEncoder.encode(DigestEncode.encodePushString(json), "UTF8");
        for (PrintWriter client : clients) {
            client.print(line + "\n");
            client.flush();
        }
    }

    private void accept(ServerSocket serverSocket, boolean push) {
        try {
            while (true) {
                Socket socket = serverSocket.accept();
                daemon(() -> serve(socket, push));
            }
        } catch (IOException e) {
            System.out.println("push server stopped: " + e.getMessage());
        }
    }

    private void serve(Socket socket, boolean push) {
        PrintWriter writer = null;
        try (Socket s = socket;
             BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            writer = new PrintWriter(s.getOutputStream());
            String line;
            while ((line = reader.readLine()) != null) {
                if (push && line.startsWith("cu_")) {
                    writer.print("CONNECTED\n");
                    writer.flush();
                    clients.add(writer);
                }
                System.out.println((push ? "push port got " : "member port got ") + line);
                received.add(line);
            }
        } catch (IOException e) {
            System.out.println("client gone: " + e.getMessage());
        } finally {
            clients.remove(writer);
        }
    }

    private void keepAlive() {
        while (true) {
            try {
                Thread.sleep(KEEP_INTERVAL_MSEC);
            } catch (InterruptedException e) {
                return;
            }
            for (PrintWriter client : clients) {
                client.print("KEEP\n");
                client.flush();
            }
        }
    }

    private static void daemon(Runnable job) {
        Thread thread = new Thread(job);
        thread.setDaemon(true);
        thread.start();
    }

    public static void main(String[] args) throws IOException {
        int pushPort = args.length > 0 ? Integer.parseInt(args[0]) : 6089;
        int memberPort = args.length > 1 ? Integer.parseInt(args[1]) : 6090;
        PushServer server = new PushServer(pushPort, memberPort);
        System.out.println("push server on 127.0.0.1:" + server.getPushPort() + ", members on " + server.getMemberPort()
                + "; type a message JSON a line");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String json;
        while ((json = input.readLine()) != null) {
            if (!json.trim().isEmpty()) {
                server.send(json.trim());
            }
        }
    }
}
