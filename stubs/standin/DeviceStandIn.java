/*
 * DEVICE STAND-IN: not part of the product. It plays the controller that the programs talk to,
 * for runs and tests on a machine without one. In application mode it serves the application's
 * SOAP web services over HTTP (ApplicationServer); after ConfigurationService.delayedReboot it
 * switches to fwl mode, the firmware loader's FWL server on TCP (fwl.FwlServer), whose reboot
 * command switches it back.
 */
package standin;

import standin.fwl.FwlServer;

import java.io.File;
import java.io.IOException;

public class DeviceStandIn
{
    private final File root;
    private final int httpPort;
    private final int fwlPort;
    private final String user;
    private final String password;
    private ApplicationServer application;
    private FwlServer fwl;

    public DeviceStandIn(File root, int httpPort, int fwlPort, String user, String password)
    {
        this.root = root;
        this.httpPort = httpPort;
        this.fwlPort = fwlPort;
        this.user = user;
        this.password = password;
    }

    public synchronized void startApplication() throws IOException
    {
        stop();
        application = new ApplicationServer(root, httpPort, user, password, this::switchToFwl);
        application.start();
    }

    public synchronized void startFwl() throws IOException
    {
        stop();
        fwl = new FwlServer(root, fwlPort, this::switchToApplication);
        fwl.start();
    }

    /** "application", "fwl", or null when stopped. */
    public synchronized String getMode()
    {
        return application != null ? "application" : fwl != null ? "fwl" : null;
    }

    public synchronized void stop()
    {
        if (application != null)
        {
            application.stop();
            application = null;
        }
        if (fwl != null)
        {
            fwl.stop();
            fwl = null;
        }
    }

    private void switchToFwl()
    {
        try
        {
            startFwl();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private void switchToApplication()
    {
        try
        {
            startApplication();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * application|fwl --root &lt;dir&gt; [--http-port &lt;n&gt;] [--fwl-port &lt;n&gt;] [--user &lt;u&gt;] [--password &lt;p&gt;]
     */
    public static void main(String[] args) throws IOException
    {
        String root = ".";
        int httpPort = 80;
        int fwlPort = 1893;
        String user = "admin";
        String password = "admin";
        for (int i = 1; i + 1 < args.length; i += 2)
        {
            switch (args[i])
            {
                case "--root": root = args[i + 1]; break;
                case "--http-port": httpPort = Integer.parseInt(args[i + 1]); break;
                case "--fwl-port": fwlPort = Integer.parseInt(args[i + 1]); break;
                case "--user": user = args[i + 1]; break;
                case "--password": password = args[i + 1]; break;
                default: throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        DeviceStandIn device = new DeviceStandIn(new File(root).getAbsoluteFile(), httpPort, fwlPort, user, password);
        if (args.length > 0 && args[0].equals("fwl"))
        {
            device.startFwl();
        }
        else
        {
            device.startApplication();
        }
        System.out.println("Device stand-in in " + device.getMode() + " mode: http port " + httpPort
                + ", fwl port " + fwlPort + ", root " + root);
    }
}
