// Stand-in for the handheld's scanner SDK class (the scanner is a device, not software to rebuild): it only keeps the scanner's state, for builds and tests off the device.
package android.device;

/**
 * The members the app calls. On the handheld a scan reaches the app as the broadcast
 * "scan.rcv.message" with extras "barocode" (byte[]), "length" (int) and "barcodeType" (byte);
 * tests send that broadcast themselves. This stand-in opens and closes nothing but its own flags.
 */
public class ScanDevice {

    /** Output mode in which scans are delivered as the "scan.rcv.message" broadcast (the mode the app listens for). */
    private static final int OUT_MODE_BROADCAST = 0;

    private boolean opened;
    private boolean scanning;

    public ScanDevice() {
    }

    /** The scanner's output mode: always the broadcast mode here. */
    public int getOutScanMode() {
        return OUT_MODE_BROADCAST;
    }

    /** Powers the scanner on (the trigger keys 301-303 then start reading). */
    public boolean openScan() {
        opened = true;
        scanning = true;
        return true;
    }

    /** Powers the scanner off. */
    public boolean closeScan() {
        opened = false;
        scanning = false;
        return true;
    }

    /** Ends the current read; the scanner stays open. */
    public boolean stopScan() {
        scanning = false;
        return opened;
    }
}
