/*
 * Runs DataEncryptor and DataDecryptor as separate JVM processes with -file and -encrypted-file
 * arguments, then checks the results with EncryptedZipReader and a byte comparison. One test
 * encrypts a zip and decrypts it into a folder that does not exist yet. The other leaves out
 * -encrypted-file and relies on the default name.
 */
package com.welvibex.uploader.client;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.*;

/** The encryptor and decryptor, run as users run them. */
class DataEncryptorTest
{
    @TempDir
    File dir;

    private static void run(String mainClass, String... args) throws Exception
    {
        // Uses the running JVM's java binary and class path, so the child process finds the same
        // classes.
        List<String> command = new ArrayList<>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), mainClass));
        command.addAll(List.of(args));
        // inheritIO sends the child's output to the test log. waitFor has no timeout, and exit
        // code 0 is required.
        assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
    }

    @Test
    void encryptedFwfIsReadAndDecryptedBack() throws Exception
    {
        File plain = new File(dir, "project.fwf");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(plain)))
        {
            zip.putNextEntry(new ZipEntry("firmware_info"));
            zip.write("fw.type=1\n".getBytes());
        }
        File encrypted = new File(dir, "encrypted.fwf");
        // The out folder does not exist yet, so the decryptor has to create parent folders.
        File decrypted = new File(dir, "out/decrypted.fwf");

        run(DataEncryptor.class.getName(), "-file=" + plain, "-encrypted-file=" + encrypted);
        // The reader also opens an unencrypted zip and reports it as not encrypted.
        assertFalse(new EncryptedZipReader(plain).isEncrypted());
        EncryptedZipReader reader = new EncryptedZipReader(encrypted);
        assertTrue(reader.isEncrypted());
        // getEntryStream returns the decrypted content of the entry.
        assertEquals("fw.type=1\n", new String(reader.getEntryStream("firmware_info").readAllBytes()));

        run(DataDecryptor.class.getName(), "-encrypted-file=" + encrypted, "-file=" + decrypted);
        assertArrayEquals(Files.readAllBytes(plain.toPath()), Files.readAllBytes(decrypted.toPath()));
    }

    @Test
    void encryptedFileDefaultsToTheSourceNameWithEnc() throws Exception
    {
        File plain = new File(dir, "plain.bin");
        Files.write(plain.toPath(), "data".getBytes());
        File decrypted = new File(dir, "decrypted.bin");

        run(DataEncryptor.class.getName(), "-file=" + plain);
        // Without -encrypted-file the encryptor writes to the source path plus ".enc".
        run(DataDecryptor.class.getName(), "-encrypted-file=" + plain + ".enc", "-file=" + decrypted);
        assertEquals("data", Files.readString(decrypted.toPath()));
    }
}
