/*
 * Keeps an unpacked copy of the bundled H5 UI in the app's external cache directory. If the
 * version file is missing, it copies the sdkh5ui.zip asset out and extracts it. Otherwise it
 * fetches a remote version JSON, compares it as an integer with the local one, and if the remote
 * version is higher it downloads a new zip to the same path and extracts it. basepath is static,
 * is shared with the async callbacks, and is set only when initPAssets runs.
 */
package com.dalmeza.sdk.guami;

import android.app.Activity;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dalmeza.common.CommonData;
import com.dalmeza.sdk.viewbase.ZipExtractorTask;
import com.dalmeza.utils.Yayalog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class PAssetsUtils {

	/**
	 * Null until initPAssets sets it to the external cache path.
	 */
	public static String basepath;
	/**
	 * The presence of this file under basepath is the only signal that an extracted copy exists.
	 */
	public static String versionendpath="sdkh5ui"+File.separator+"pay"+File.separator+"sdkversion.json";
	
	public static void initPAssets(final Activity activity){
		basepath=activity.getExternalCacheDir().getPath();
		String netUrl=CommonData.psdkversionurl;

		// A missing version file selects the first-run copy path; an existing one selects the
		// remote update check.
		File file=new File(basepath+File.separator+versionendpath);
		if(!file.exists()){
			Yayalog.loger("p资源不存在，复制解压。。。。："+basepath+File.separator+versionendpath);
			try {
			
				// copyToSd only prints IOExceptions, so the existence check below is what decides
				// whether extraction runs.
				copyToSd(activity, "sdkh5ui.zip",basepath);//复制
				File file2=new File(basepath+File.separator+"sdkh5ui.zip");
				if(file2.exists()){
					Yayalog.loger("复制解压。。。。："+basepath+File.separator+"sdkh5ui.zip");
					// The target folder sdkh5ui is the first part of versionendpath, so the
					// version file is found next time only if the archive holds
					// pay/sdkversion.json.
					ZipExtractorTask zipExtractorTask = new ZipExtractorTask(""+basepath+File.separator+"sdkh5ui.zip",
							""+basepath+File.separator+"sdkh5ui", 
							activity, true);//解压文件
					zipExtractorTask.execute();	
				}
				
			} catch (Exception e) {
				Yayalog.loger("解压 文件 失败 ："+e.toString());
			}
		}else{
			try {
				Yayalog.loger("p文件存在，网络获取版本信息。。。。：");
				HttpUtils http=new HttpUtils();
				// The request is asynchronous; initPAssets returns before either callback runs.
				http.send(HttpRequest.HttpMethod.GET, netUrl, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jsonObject=new JSONObject(arg0.result);
							// Both versions are read as strings and compared as integers, so a
							// remote "12" beats a local "9" even though the text "9" sorts after
							// "12".
							String netVersion=(String) jsonObject.get("version");
							String localText=Filetextutils.read(basepath+File.separator+versionendpath);
							JSONObject localJSONObject=new JSONObject(localText);
							String localVersion=(String) localJSONObject.get("version");
							Yayalog.loger("网络版本"+netVersion);
							Yayalog.loger("本地版本"+localVersion);
							if(Integer.parseInt(netVersion)>Integer.parseInt(localVersion)){
								//更新
								Yayalog.loger("下载地址版本"+CommonData.psdkpathurl,basepath+File.separator+"sdkh5ui.zip");
								 HttpUtils httpUtils = new HttpUtils();  
						            // The download goes to the same zip path as the first-run copy
						            // and is then extracted into the same folder.
						            httpUtils.download(CommonData.psdkpathurl, 
						            		basepath+File.separator+"sdkh5ui.zip",
						                    new RequestCallBack<File>() {  
						  
						               
						                @Override  
						                public void onSuccess(ResponseInfo< File > responseInfo) {
						                	Yayalog.loger("下载成功p资源");
						                	ZipExtractorTask zipExtractorTask = new ZipExtractorTask(""+basepath+File.separator+"sdkh5ui.zip",
						        					""+basepath+File.separator+"sdkh5ui", 
						        					activity, true);//解压下载的文件

						        			zipExtractorTask.execute();
						        			Yayalog.loger("解压资源成功");

						                }  
						                @Override  
						                public void onFailure(HttpException error, String msg) {  
						                    Yayalog.loger("下载失败p资源"+msg);  
						                }  
						                @Override  
						                public void onStart() {  
						                    super.onStart();  
						                }  
						                @Override  
						                public void onLoading(long total, long current, boolean isUploading) {  
						                }  
						            });  

								
							}
						
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					// A failed version check is ignored, and the existing local copy stays in use.
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						
					}
				});

				
			} catch (Exception e) {
			}
		
		}
		
		
		
	}
	
	/**
	 * Writes the asset under its own name into SDcardPath and creates the directory first if it is
	 * missing.
	 */
	public static void copyToSd(Activity context, String assetsZipName,String SDcardPath) { 

        try {  
          InputStream is = context.getAssets().open(assetsZipName); 
          File fileOutDir = new File(SDcardPath); 
          if(!fileOutDir.exists()) {  
            fileOutDir.mkdirs();  
          }  
          File fileOut = new File(fileOutDir.getAbsolutePath(), assetsZipName); 
          OutputStream os = new FileOutputStream(fileOut); 
          copyFile(is, os); 
          os.flush(); 
          is.close(); 
          os.close(); 
        } catch(IOException ioe) {  
          ioe.printStackTrace();  
        }  
      }  

	/**
	 * Copies the stream in chunks of up to 1024 bytes and writes only len bytes each time; a
	 * 2500-byte asset is written as 1024, 1024 and 452 bytes.
	 */
	private static void copyFile(InputStream is, OutputStream os) throws IOException { 
        byte[] b = new byte[1024]; 
        int len = 0; 
        while((len = is.read(b)) != -1) { 
          os.write(b, 0, len); 
        } 
      } 
	
}
