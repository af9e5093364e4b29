/*
 * Wraps Apache Commons Net FTPClient with a default host, port and credentials set in the
 * constructor. connect must be called before any transfer: it opens the control connection,
 * switches to passive mode, logs in and selects binary type, and throws IOException if the login
 * or binary type is refused. up and down move single files, downAll mirrors a remote tree into a
 * local directory, and close logs out and disconnects, which lets putFile and putFiles use
 * try-with-resources.
 */
package zaldetra.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;

public class Ftp implements AutoCloseable {
    public FTPClient client;
    public String ip;
    public int puerto;
    public String usuario;
    public String password;
    /**
     * This separator joins remote directory and file names whenever a remote path is built.
     */
    public char fileSeparator = '/';
    
    public Ftp(){
        this.ip = "ftp.acme.example";
        this.puerto = 21;
        this.usuario = "ftpuser@acme.example";
        this.password = "CHANGE_ME";
        this.client = new FTPClient();
    }
    
    
    public void connect() throws IOException {
        Log.d(("#FTP connecting '" + ip + "':" + puerto));
        // Abrir conexión.
        client.setConnectTimeout(14000);
        client.setControlEncoding("UTF-8");
        client.setAutodetectUTF8(true);
        client.connect(ip, puerto);
        // FTPClient resets the data-connection mode on each connect, so passive mode must be
        // chosen after connecting.
        client.enterLocalPassiveMode();
        Log.d("#FTP conected");
        // Loging
        Log.d(("#FTP loging '" + usuario + "'"));
        final boolean login = client.login(usuario, password);
        if (!login) {
            // A refused login leaves the socket open; close, run by try-with-resources,
            // disconnects it.
            throw new IOException("#FTP Acceso denegado.");
        }
        // Binary type stops the line-ending conversion of ASCII mode, which would alter non-text
        // files.
        if (!client.setFileType(FTP.BINARY_FILE_TYPE)) {
            throw new IOException("#FTP Modo binario rechazado.");
        }
    }
    
    @Override
    public void close() {
        // Errors from logout and disconnect are ignored so that close never throws. On a client
        // that is not connected, close does nothing.
        if (client.isConnected()) {
            Log.d(("#FTP close '" + ip + "':" + puerto));
            try {
                client.logout();
            } catch (Exception e) {
            }
            try {
                client.disconnect();
            } catch (Exception e) {
            }
        }
    }
    
    public boolean up(File file) throws IOException {
        Log.d("#FTP uploading '" + file + "'");
        try(FileInputStream in = new FileInputStream(file)){
            // The file is stored under its bare name in the server's current working directory,
            // which connect never changes.
            return this.client.storeFile(file.getName(), in);
        }
    }
    
    public boolean down(String ftpFile, File localFile) throws IOException {
        Log.d("#FTP dowloading '" + ftpFile + "' => '" + localFile + "'");
        boolean ok = false;
        // ok stays false if retrieveFile fails or throws. In that case, after the stream is
        // closed, finally deletes the partial local file.
        try(FileOutputStream out = new FileOutputStream(localFile)){
            return ok = this.client.retrieveFile(ftpFile, out);
        } finally {
            if (!ok) localFile.delete();
        }
    }
    
    public boolean down(FTPFile ftpFile, File localFile) throws IOException {
        return down(ftpFile.getName(), localFile);
    }
    
    public boolean down(FTPFile ftpDir, FTPFile ftpFile, File localFile) throws IOException {
        // Only the directory's own name is used, so this works only for a directory directly under
        // the working directory.
        return down(ftpDir.getName() + fileSeparator + ftpFile.getName(), localFile);
    }
    
    public void downAll(String ftpDir, File localDir, FTPFileFilter filter) throws IOException {
        // A null or empty directory means the root, "/".
        if(ftpDir == null || ftpDir.isEmpty()){
            ftpDir = String.valueOf(fileSeparator);
        }
        FTPFile[] ftpFiles = this.client.listFiles(Ftp.fPath(ftpDir));
        for(FTPFile ftpFile : ftpFiles){
            // The child path is built from the unescaped ftpDir, so at the root it becomes
            // "//name". Only listFiles receives the escaped form.
            String ftpPath = ftpDir + fileSeparator + ftpFile.getName();
            // isDirectory and isFile treat any name ending in a dot, including . and .., as
            // neither. This keeps the recursion from revisiting the current or parent directory.
            if(isDirectory(ftpFile)){
                File localSubDir = new File(localDir, ftpFile.getName());
                localSubDir.mkdirs();
                this.downAll(ftpPath, localSubDir, filter);
            }else if(isFile(ftpFile)){
                if(filter.accept(ftpFile)){
                    File localFile = new File(localDir, ftpFile.getName());
                    if (!this.down(ftpPath, localFile)) {
                        // One refused download stops the whole walk, and files already downloaded
                        // are left in place.
                        throw new IOException("#FTP No se pudo descargar '" + ftpPath + "'");
                    }
                }
            }
        }
    }
    
    public void downAll(String ftpDir, File localDir) throws IOException {
        this.downAll(ftpDir, localDir, new FTPFileFilter(){
            @Override
            public boolean accept(FTPFile ftpf) {
                return true;
            }
        });
    }
    
    public static boolean isDirectory(FTPFile ftpFile){
        final String name = ftpFile.getName();
        if(name.endsWith(".") || name.endsWith("..")){
            return false;
        }
        return ftpFile.isDirectory();
    }
    
    public static boolean isFile(FTPFile ftpFile){
        final String name = ftpFile.getName();
        if(name.endsWith(".") || name.endsWith("..")){
            return false;
        }
        return ftpFile.isFile();
    }
    
    /**
     * The recursive call prints each directory's full path without indentation. Files are printed
     * with count plus one tabs before the name.
     */
    public void printFiles(String ftpDir, int count) throws IOException {
        if(ftpDir == null || ftpDir.isEmpty()){
            ftpDir = String.valueOf(fileSeparator);
        }
        System.out.println(ftpDir);
        FTPFile[] ftpFiles = this.client.listFiles(Ftp.fPath(ftpDir));
        for(FTPFile ftpFile : ftpFiles){
            String ftpPath = ftpDir + fileSeparator + ftpFile.getName();
            if(isDirectory(ftpFile)){
                printFiles(ftpPath, count + 1);
            }else{
                for(int i = 0; i <= count; ++i){
                    System.out.print("\t");
                }
                System.out.println(ftpFile.getName());
            }
        }
    }
    
    public void printFiles() throws IOException {
        System.out.println("#PrintFiles");
        printFiles("/", 0);
    }
    
    public static String fPath(String path){
        // Only spaces are escaped, each with a backslash. The escaped path is used solely as the
        // listFiles argument.
        return path == null ? null : path.replace(" ", "\\ ");
    }
    
    public static void putFile(File file) throws IOException {
        try(Ftp ftp = new Ftp()){
            ftp.connect();
            if (!ftp.up(file)) {
                throw new IOException("#FTP No se pudo subir '" + file + "'");
            }
        }
    }

    /**
     * All files go over one connection. The first refused upload throws, which skips the rest, and
     * earlier uploads stay on the server.
     */
    public static void putFiles(List<File> files) throws IOException {
        if(files.isEmpty()){
            return;
        }
        try(Ftp ftp = new Ftp()){
            ftp.connect();
            for (File file : files) {
                if (!ftp.up(file)) {
                    throw new IOException("#FTP No se pudo subir '" + file + "'");
                }
            }
        }
    }
    
    public static void main(String ...args) throws IOException {
        try (Ftp ftp = new Ftp()) {
            ftp.connect();
            ftp.printFiles();
        }
    }
}
