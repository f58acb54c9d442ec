/*
 * Writes Base64 image data to a file inside a given directory and reads an image file back into a
 * byte array. Both static methods report failures through the logger and return null instead of
 * throwing, so callers must check the result.
 */
package com.ralvalor.basecode.image;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.util.IDCreator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Base64;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageUtil {
	private static final Logger log4j = LoggerFactory.getLogger(ImageUtil.class);
	/**
	 * The MIME decoder ignores line separators and other characters outside the Base64 alphabet,
	 * so wrapped Base64 text decodes as well.
	 */
	private static Base64.Decoder decoder = Base64.getMimeDecoder();
	
	public static String saveBlobToLocation(String base64Content, String saveDir, 
			String imageName, String extendName){
		
		if(HelpFunction.isEmpty(base64Content)){
			log4j.error("...照片内容为空!");
			return null;
		}
		
		log4j.debug("...saveDir=" + saveDir);
		if(HelpFunction.isEmpty(saveDir)){
			log4j.error("...路径无效!");
			return null;
		}
		
		File file = new File(saveDir);
		if(!file.exists()){
			log4j.info("...保存目录不存在，正在创建...");
			try{
				// mkdirs also creates any missing parent directories.
				file.mkdirs();
				log4j.info("...目录已创建");
			}catch(Exception e){
				log4j.error("...目录创建失败，无法保存图片!", e);
				return null;
			}
		}
		
		String name = null;
		if(!HelpFunction.isEmpty(imageName)){
			name = imageName;
		}else{
			// Without an image name a generated ID is used; the extension, if given, is appended
			// after a dot in both cases.
			name = IDCreator.getInstance().getID();
		}
		
		if(!HelpFunction.isEmpty(extendName)){
			name += "." + extendName;
		}
		
		log4j.debug("...imageName=" + name);
		file = new File(saveDir + File.separator + name);
		log4j.debug("...预创建图片路径：" + file.getAbsolutePath());
		
		try{
			// Canonical paths resolve .. and links, so a name like ../x that leaves saveDir is
			// refused; the trailing separator keeps a sibling such as /data/img2 from passing as
			// inside /data/img.
			String basePath = new File(saveDir).getCanonicalPath();
			if(!basePath.endsWith(File.separator)){
				basePath += File.separator;
			}
			if(!file.getCanonicalPath().startsWith(basePath)){
				log4j.error("...图片名称无效，路径不在保存目录内!");
				return null;
			}
		}catch(IOException e){
			log4j.error("...解析图片路径失败!", e);
			return null;
		}
		
		try{
			// createNewFile leaves an existing file in place, and the stream below then overwrites
			// its content.
			file.createNewFile();
		}catch(Exception e){
			log4j.error("...创建照片文件失败!", e);
			return null;
		}
		
		BufferedOutputStream out = null;
		
		try{
			out = new BufferedOutputStream(new FileOutputStream(file));
			out.write(decoder.decode(base64Content));
			out.flush();
			// Clearing the reference after a successful close keeps the finally block from closing
			// the stream a second time.
			out.close();
			out = null;
		}catch(Exception e){
			log4j.error("...写照片内容失败！",e);
			return null;
		}finally{
			try{
				if(out != null){
					out.close();
					out = null;
				}
			}catch(Exception e){}
		}
		
		log4j.debug("...照片已创建");
		return file.getAbsolutePath();
	}
	
	public static byte[] readImage(String imageFilePath){
		File file = new File(imageFilePath);
		if(!file.exists()){
			log4j.error("图片文件【" + imageFilePath + "】不存在");
			return null;
		}
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(new FileInputStream(file));
			
			// The file is copied into memory in 2048-byte chunks until read returns -1, so the
			// whole image is held at once.
			byte[] data = new byte[2048];
			int dataLength = 0;
			
			while(( dataLength = bis.read(data)) != -1){
				baos.write(data, 0, dataLength);
			}
			
			baos.flush();
			
			// The finally block still closes the input stream after this return.
			return baos.toByteArray();
		} catch (FileNotFoundException e) {
			log4j.error("文件已不存在");
		}catch(IOException e){
			log4j.error("读取文件时异常：" + e.getMessage());
		}finally{
			try{
				if(bis != null){
					bis.close();
				}
			}catch(Exception e){}
		}
		return null;
	}

}
