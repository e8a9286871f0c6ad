package stubserver;

import java.io.File;

/**
 * Starts the stand-ins for the product's servers on loopback: the SIP/IM server (UDP), the picture
 * store (HTTP) and the mobile-money server (TCP), with the data files of stubs/data.
 * Arguments: [sipPort picturePort moneyPort [dataDir]], default 5060 8080 7070 stubs/data.
 */
public final class StubServers {
    private StubServers() {
    }

    public static void main(String[] args) throws Exception {
        int sip = args.length > 2 ? Integer.parseInt(args[0]) : 5060;
        int picture = args.length > 2 ? Integer.parseInt(args[1]) : 8080;
        int money = args.length > 2 ? Integer.parseInt(args[2]) : 7070;
        File data = new File(args.length > 3 ? args[3] : "stubs/data");
        SipServer sipServer = new SipServer(sip, data);
        PictureStore pictureStore = new PictureStore(picture, data);
        MoneyServer moneyServer = new MoneyServer(money, data);
        sipServer.start();
        pictureStore.start();
        moneyServer.start();
        System.out.println("SIP/IM udp " + sipServer.getPort() + ", pictures http " + pictureStore.getPort()
                + ", mobile money tcp " + moneyServer.getPort() + " on 127.0.0.1; data " + data.getPath());
        Thread.currentThread().join();
    }
}
