/*
 * Static helpers for files and names: creating a directory and returning its absolute path with a
 * trailing separator, splitting a name into base and extension, making random file names, and
 * reading a file's creation time by running the Windows dir command. Random names come either from
 * a timestamp plus a number or from a UUIDHexGenerator. The private test methods and main only
 * print sample results.
 */
package cn.ralmemex.framework.utils;

import cn.ralmemex.framework.utils.uuid.IdentifierGenerator;
import cn.ralmemex.framework.utils.uuid.UUIDHexGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileUtil {


    /**
     * 验证目录是否存在，不存在则建立该目录
     *
     * @param directoryPath
     * @return 目录路径
     * @throws Exception
     */
    public static String getAndCreateDirectoryPath(String directoryPath) throws Exception {
        File file = new File(directoryPath);
        return getAndCreateDirectoryPath(file);
    }

    /**
     * 验证目录是否存在，不存在则建立该目录
     *
     * @param file
     * @return 目录路径
     * @throws Exception
     */
    public static String getAndCreateDirectoryPath(File file) throws Exception {
        // An existing regular file makes mkdirs fail, so that case ends in the "not found
        // directory" exception; each successful return ends with File.separator, e.g. "/tmp/a"
        // becomes "/tmp/a/".
        if (file.exists()) {
            if (file.isDirectory()) {
                return (file.getAbsolutePath() + File.separator);
            } else {
                if (file.mkdirs())
                    return (file.getAbsolutePath() + File.separator);
                else
                    throw new Exception("not found directory");
            }
        } else {
            if (file.mkdirs())
                return (file.getAbsolutePath() + File.separator);
            else
                throw new Exception("not found directory");
        }

    }

    /**
     * 路径转化为操作系统上的路径
     *
     * @param url
     * @return
     */
    public static String pathChange(String url) {
        String fileSeperator = System.getProperty("file.separator");
        // The separator is doubled because replaceAll treats a backslash in the replacement as an
        // escape: on Windows "a/b" becomes "a\b", while where the separator is "/" the doubled
        // text is inserted literally, giving "a//b".
        return url.replaceAll("/", fileSeperator + fileSeperator);
    }

    public static String getFileName(String fileName) {
        // A leading drive letter such as "C:\" marks a Windows path, which is split on the last
        // backslash; any other name is split on the last "/", e.g. "dir/x.txt" gives "x.txt".
        Pattern pat = Pattern.compile("[a-zA-Z]:\\\\");
        Matcher mat = pat.matcher(fileName);
        if (mat.lookingAt()) {
            int pos = fileName.lastIndexOf("\\");
            if (pos != -1)
                return fileName.substring(pos + 1);
            else
                return fileName;
        } else {
            int pos = fileName.lastIndexOf("/");
            if (pos != -1)
                return fileName.substring(pos + 1);
            else
                return fileName;
        }
    }

    public static String getExtendName(String fileName) {
        if (fileName == null)
            return "";
        // Only the last dot counts: "Book1.xx.xls" gives "xls"; a null name or a name without a
        // dot gives "".
        int pos = fileName.lastIndexOf(".");
        if (pos == -1)
            return "";
        else
            return fileName.substring(pos + 1);
    }

    /**
     * 去除文件扩展名
     *
     * @param fileName
     * @return
     */
    public static String getFileId(String fileName) {
        if (fileName == null || fileName.equals(""))
            return "";
        // Strips only the last extension: "Book1.xx.xls" gives "Book1.xx", and "b" is returned as
        // is.
        int pos = fileName.lastIndexOf(".");
        if (pos == -1)
            return fileName;
        else
            return fileName.substring(0, pos);
    }

    /**
     * 产生随机文件名
     *
     * @return
     */
    public static String getRandomFileName() {
        Random random = new Random();
        SimpleDateFormat sdf =
                new SimpleDateFormat("yyyyMMdd_HHmmssSSS");
        // The suffix is the remainder modulo 999 plus 1000, so it lies in 1000 to 1998; e.g. a
        // remainder of 5 gives "_1005" after the millisecond timestamp.
        return sdf.format(new Date()) + "_" + (Math.abs(random.nextInt()) % 999 + 1000);
    }

    /**
     * 产生随机文件名
     *
     * @return
     */
    public static String getRandomFileName2() {
        IdentifierGenerator gen = new UUIDHexGenerator();
        String r = "";
        try {
            // Any exception from the generator is dropped and the empty string is returned
            // instead.
            r = (String) gen.generate4();
        } catch (Exception e) {
        }
        return r;
    }

    /**
     * 产生随机文件名
     *
     * @return
     */
    public static String getRandomFileName3() {
        IdentifierGenerator gen = new UUIDHexGenerator();
        String r = "";
        try {
            // Same as getRandomFileName2 but takes the generator's generate2 result.
            r = (String) gen.generate2();
        } catch (Exception e) {
        }
        return r;
    }


    /**
     * Gives the same generate4 result as getRandomFileName2; g is not read.
     */
    public static String getRandomFileName(Integer g) {
        IdentifierGenerator gen = new UUIDHexGenerator();
        String r = "";
        try {
            r = (String) gen.generate4();
        } catch (Exception e) {
        }
        return r;
    }

    public static String getFileCreateDate(File _file) {
        File file = _file;
        try {
            // Runs "dir <path> /tc" through cmd.exe, which lists creation times; it skips five
            // header lines, then joins the first two tokens of the sixth line, the date and the
            // time, with no separator. Any failure, including a host without cmd.exe, returns
            // null.
            Process ls_proc = Runtime.getRuntime().exec(new String[] { "cmd.exe", "/c", "dir", file.getAbsolutePath(), "/tc" });

            //获得与ls_proc进程对象关联的输出流
            BufferedReader br =
                    new BufferedReader(new InputStreamReader(ls_proc.getInputStream()));

            String datetime;
            //删除输出结果的前5行
            for (int i = 0; i < 5; i++) {
                br.readLine();
            }
            String stuff = br.readLine();

            StringTokenizer st = new StringTokenizer(stuff);
            String dateC = st.nextToken();
            String time = st.nextToken();
            datetime = dateC.concat(time);
            //关闭BufferedReader
            br.close();
            //返回文件创建时间
            return datetime;
        } catch (Exception e) {
            return null;
        }

    }

    private static void testFile() throws Exception {

        File file = new File("/tt");

        System.out.println(file.exists());
        if (!file.exists()) {
            System.out.println(file.mkdirs());
        }
        System.out.println(file.toURI().toString());
    }


    /**
     * Parses a size with a two-letter kb or mb suffix: "1mb" becomes 1 * 1024 * 1024 = 1048576.
     */
    private static void testMb() throws Exception {
        String smaxUploadSize = "1mb";
        String tmp = smaxUploadSize.substring(smaxUploadSize.length() - 2);
        String sSize = smaxUploadSize.substring(0, smaxUploadSize.length() - 2);

        System.out.println(tmp);
        System.out.println(sSize);
        long lSize = Long.parseLong(sSize);
        if (tmp.equalsIgnoreCase("kb")) {
            lSize *= 1024;
        } else if (tmp.equalsIgnoreCase("mb")) {
            lSize = lSize * 1024 * 1024;
        }
        System.out.println(lSize);
    }

    /**
     * Copies a classpath resource, resolved from the classpath root because of the leading "/", to
     * System.out.
     */
    private static void testGetResource() throws Exception {


        ClassLoader cl = FileUtil.class.getClassLoader();
        System.out.println(cl.toString());
        InputStream is = FileUtil.class.getClass().getResourceAsStream("/com/cusp/servlet/faileimage.jpg");
        StreamUtils.copy(is, System.out);
    }

    /**
     * Prints getFileId results for three sample names, then 100 names from getRandomFileName3 with
     * their lengths.
     */
    public static void main(String[] args) throws Exception {


        String fileName = "Book1.xls";
        System.out.println(getFileId(fileName));
        fileName = "Book1.xx.xls";
        System.out.println(getFileId(fileName));
        fileName = "b";
        System.out.println(getFileId(fileName));

        for (int i = 0; i < 100; i++) {
            String r = getRandomFileName3();
            System.out.println(r + " length=" + r.length());
        }

    }
}
