/*
 * Reads and writes whole text files. Each path is the directory and name joined by plain
 * concatenation, so the directory must end with a separator. Failures are printed and swallowed:
 * reads return an empty string and writes just return.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class FileUtil {
    public static String readFile(String filePath, String fileName) {
        String result = "";

        try {
            File rfile = new File(filePath + fileName);
            // A missing file also yields an empty string, so callers cannot tell it apart from an
            // empty file.
            if (rfile.exists()) {
                FileInputStream f = new FileInputStream(rfile);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] bt = new byte[1024];
                int length = -1;
                try {
                    while ((length = f.read(bt)) > 0) {
                        bos.write(bt, 0, length);
                    }
                } finally {
                    f.close();
                }
                // Decodes the whole content with the platform default charset.
                result = bos.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = "";
        }
        return result;
    }

    public static void writeFile(String filePath, String response,
                                 String fileName) {
        try {
            // Missing parent directories are created first. A bare name has no parent, so
            // getParentFile returns null, and the exception that follows is caught below.
            File file = new File(filePath + fileName);
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            // FileOutputStream truncates an existing file, and the text is written with the
            // platform default charset.
            OutputStreamWriter out = new OutputStreamWriter(
                    new FileOutputStream(file));
            try {
                out.write(response);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
