package com.welvibex.uploader.client;

import Acme.Crypto.EncryptedInputStream;
import Acme.Crypto.Rc4CipherNonNative;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Simple decryption class
 * 
 */
public class DataDecryptor {

    private static final String FILE_ARG_PREFIX = "-file=";
    private static final String ENCRYPTED_FILE_ARG_PREFIX = "-encrypted-file=";

    public static void main(String[] args) {
        System.out.println("Starting data encryptor...");
        
        // Get and validate input parameters
        String file= null;
        String encryptedFile= null;
        // Exactly two arguments are accepted and either order works; any other count leaves both
        // paths null and falls through to the usage text.
        if ((args != null) && (args.length == 2)) {
            for (int i=0; i < args.length; i++) {
                // Matching is by prefix at position 0, so "-encrypted-file=x" never matches
                // "-file=" (the prefix occurs there at index 10). A repeated prefix keeps the last
                // value.
                if (args[i].indexOf(FILE_ARG_PREFIX) == 0) {
                    file= args[i].substring(FILE_ARG_PREFIX.length(), args[i].length());
                }
                if (args[i].indexOf(ENCRYPTED_FILE_ARG_PREFIX) == 0) {
                    encryptedFile= args[i].substring(ENCRYPTED_FILE_ARG_PREFIX.length(), args[i].length());
                }
            }
        }

        // Paths that are empty or only whitespace count as missing.
        if ((encryptedFile != null) && (encryptedFile.trim().length() > 0) &&
            (file != null) && (file.trim().length() > 0)) {
                new DataDecryptor(file, encryptedFile);
        }
        else {
            System.out.println("Usage:\n  DataDecryptor -encrypted-file=<encrypted (source) file> -file=<plain (destination) file>");
        }

        // Exits with status 0 in every case, including usage and decryption errors.
        System.exit(0);
    }

    /**
     * Destination comes first and source second, the reverse of the command-line wording. All
     * errors are printed here, not thrown.
     */
    public DataDecryptor(String dest, String source) {
        try {
            File file= new File(source);
            if (!file.exists()) {
                System.out.println("File '"+source+"' does not exist");
                return;
            }
            // Try and create the specified destination file
            file= new File(dest);
            // An existing destination is removed and rewritten. Parent directories are created
            // only when the destination did not exist yet.
            if (file.exists()) {
              file.delete(); // Just delete it so we can write a new one
            }
            else {
              int slashPos= dest.lastIndexOf('/');
              if (slashPos == -1) {
                // Try the backslash if they didn't specify a filename part
                slashPos= dest.lastIndexOf('\\');
              }
              // A separator at index 0, as in "/out.bin", means the parent is the root, so nothing
              // is created.
              if (slashPos > 0) {
                // Check if there's a path in this
                String path= dest.substring(0, slashPos+1);
                File dir= new File(path);
                dir.mkdirs();
              }
            }
        
            // Read from the encrypted file, decrypting as we read, and write to the destination file
            try (EncryptedInputStream encryptedIn= new EncryptedInputStream(new Rc4CipherNonNative(DataEncryptor.getKey()), new FileInputStream(source));
                 OutputStream out= new FileOutputStream(new File(dest))) {

                // The buffer we read into as we go along
                byte[] buffer=new byte[1000];
                while (encryptedIn.available() > 0) {
                    // Read in from the encrypted file, decrypting as we go
                    out.write(buffer, 0, encryptedIn.read(buffer, 0, buffer.length));
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
