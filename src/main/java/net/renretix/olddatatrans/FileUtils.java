/*
 * Reads and writes files under the external storage root, which the constructor captures once in
 * SDPATH with a trailing slash. The write methods first make the directory with createSDDir, then
 * create the file at SDPATH + path + fileName and fill it from a String or a stream. readSDFile
 * loads a whole file into one String. writeStringToSD and readSDFile report outcomes through the
 * public marker strings rather than exceptions. Because path is joined straight to fileName, a
 * directory path needs its own trailing slash.
 */
package net.renretix.olddatatrans;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {
	/**
	 * writeStringToSD and readSDFile return these status strings, and callers compare the returned
	 * value against them.
	 */
	public static String ReadLocalData_Error = "readlocaldataerror";
	public static String ReadLocalData_Success = "readlocaldatasuccess";
	public static String WriteLocalData_Error = "writelocaldataerror";
	public static String WriteLocadData_Success = "writelocaldatasucess";

	private String SDPATH;

	public String getSDPATH() {
		return SDPATH;
	}

	public void setSDPATH(String sDPATH) {
		SDPATH = sDPATH;
	}

	public FileUtils() {
		// 得到当前外部存储设备的目录
		// result: sdcard/
		SDPATH = Environment.getExternalStorageDirectory() + "/";
		System.out.println("sd card's directory path:" + SDPATH);
	}

	// 在SD卡上创建文件
	public File createSDFile(String fileName) throws IOException {
		File file = new File(SDPATH + fileName);
		// createNewFile returns false without error when the file already exists. In that case the
		// existing file is returned, and the FileOutputStream that later opens it truncates it.
		file.createNewFile();
		return file;
	}

	public boolean deleteSDFile(String fileName) {
		File file = new File(SDPATH + "//" + fileName);
		// A missing path or a directory returns false; only a regular file is deleted.
		if (file == null || !file.exists() || file.isDirectory())
			return false;
		return file.delete();
	}

	/*
	 * 在SD卡上创建目录 dirName:表示你创建的目录的目录名
	 */
	public File createSDDir(String dirName) {
		File dir = new File(SDPATH + dirName);
		System.out.println("storage device's state :"
				+ Environment.getExternalStorageState());
		if (dir.exists() == false) {
			// mkdirs also creates missing parent directories. The later mkdir call, made only when
			// storage is mounted, just has its result logged, and that result is false when the
			// directory already exists.
			dir.mkdirs();
		}

		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			System.out.println("this directory real path is:"
					+ dir.getAbsolutePath());
			System.out.println("the result of making directory:" + dir.mkdir());
		}

		return dir;
	}

	public boolean isFileExist(String fileName) {
		Log.d("icy", "create fie is" + SDPATH + fileName);
		File file = new File(SDPATH + fileName);
		return file.exists();
	}

	/**
	 * 把输入字符串直接写入SD的对应文件中
	 * 
	 * @param path
	 * @param fileName
	 * @param source
	 * @return
	 */
	public String writeStringToSD(String path, String fileName, String source) {

		// A null source returns null, which differs from both markers, and no file is touched.
		if (source == null) {
			return null;
		} else {
			OutputStream fileOut = null;
			String result = WriteLocalData_Error;
			try {
				File tempf = createSDDir(path);
				Log.d("ICY", "directory in the sd card:" + tempf.exists());
				File file = createSDFile(path + fileName);
				Log.d("ICY", "file in the sd card:" + file.exists());
				fileOut = new FileOutputStream(file);
				// getBytes uses the platform default charset, which readSDFile's new String(b)
				// also uses, so text written here reads back the same.
				fileOut.write(source.getBytes());
				fileOut.flush();
				fileOut.close();
				result = WriteLocadData_Success;
			} catch (FileNotFoundException e) {

				e.printStackTrace();
			} catch (IOException e) {

				e.printStackTrace();
			} finally {
				try {
					if (fileOut != null) {
						fileOut.close();
					}
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
			return result;
		}
	}
	
	/**
	 * 把inputStream中的内容保存至SD卡中
	 * 
	 * @param path
	 * @param fileName
	 * @param inputStream
	 */
	public File write2SDFromInput(String path,String fileName,InputStream inputStream) {   
        // Null if directory or file creation or the copy throws. The input stream is not closed here;
        // the caller keeps ownership of it.
        File file = null;   
        OutputStream output = null;  
        try {   
            File tempf = createSDDir(path);
            Log.d("ICY", "directory in the sd card:" + tempf.exists());
			file = createSDFile(path + fileName);
			Log.d("ICY", "file in the sd card:" + file.exists());
            output = new FileOutputStream(file);   
            byte[] buffer = new byte[4 * 1024];   
            int length;
            // Copies in 4 KB chunks until read returns -1, writing only the number of bytes read
            // each time.
            while((length = inputStream.read(buffer)) != -1){   
                output.write(buffer, 0, length);   
            }   
            output.flush();   
        }    
        catch (FileNotFoundException e) {   
            e.printStackTrace();   
        }   
        catch (IOException e) {   
            e.printStackTrace();   
            file = null;
        }   
        finally{   
        try{   
                if (output != null) {
                    output.close();   
                }
            }   
            catch (IOException e) {   
                e.printStackTrace();   
            }   
        }   
        return file;   
    } 

	public String readSDFile(String path, String fileName) {
		String returnStr;

		// java.io.File collapses the repeated separators, so this resolves to the same location
		// that createSDFile builds from SDPATH + path + fileName.
		File file = new File(SDPATH + "//" + path + fileName);
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// An empty file returns the error marker, the same as a missing file.
			if (fis.available() == 0) {
				returnStr = ReadLocalData_Error;
			} else {
				// 一次性读入内存
				byte[] b = new byte[fis.available()];
				// The buffer is sized by available() and read into repeatedly until end of stream;
				// the String is then built from the whole buffer.
				while ((fis.read(b)) != -1) {
				}
				returnStr = new String(b);
				fis.close();
			}
		} catch (FileNotFoundException e) {
			returnStr = ReadLocalData_Error;
			e.printStackTrace();
		} catch (IOException e) {
			// An I/O failure during the read also returns the error marker, and the finally block
			// closes the stream whenever it was opened.
			returnStr = ReadLocalData_Error;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return returnStr;
	}

}
