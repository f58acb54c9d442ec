/*
 * Loads an XML configuration file into a static map and reloads it when the file changes. Each
 * element that has no child elements, and each attribute, is stored under its dom4j unique path,
 * with its text trimmed. init parses the file, clears and refills the map, and starts the watcher
 * thread once. The watcher sleeps scanInterval seconds, calls init again when the file's timestamp
 * is newer than the one recorded, and then notifies registered listeners. The map and doc are
 * empty or null until init runs, and init and getValue lock on the class.
 */
package com.ralvalor.basecode.config;

import com.ralvalor.basecode.util.HelpFunction;
import com.ralvalor.basecode.xml.XmlHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysConfigInfo {
	private static final Logger log4j = LoggerFactory.getLogger(SysConfigInfo.class);
	private static HashMap<String, String> sysCfgMap = new HashMap<String, String>(); // 存储所有系统配置参数
	private static Document doc = null; // 系统的配置信息文档
	private static String sysFilePath = null; // 系统配置文件路径
	/**
	 * Holds the file timestamp from the latest load, because each init overwrites it, so the
	 * watcher compares against the most recent load and not the first.
	 */
	private static long sysFileFirstModifyTime = 0;
	/**
	 * Only the first init creates and starts this thread, and later inits, including reloads,
	 * leave it running.
	 */
	private static WatchSysFile watch = null;
	
	private static int scanInterval = 3; // 系统配置文件变动扫描的时间间隔，单位：秒，默认为3s，可重新设置
	
	private static SysConfigInfo sci = new SysConfigInfo();
	
	/**
	 * Listeners are notified only after a reload that the watcher triggers, not after an explicit
	 * init call.
	 */
	private ArrayList<IUpdateListener> listeners = new ArrayList<IUpdateListener>();

	private SysConfigInfo() {
	}

	public static SysConfigInfo getInstance() {
		if (sci == null) {
			sci = new SysConfigInfo();
		}
		return sci;
	}	
	
	public void registry(IUpdateListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Each listener's exception is caught and logged, so one failing listener does not stop the
	 * others from being notified.
	 */
	private void publishUpdate() {
		log4j.debug("..." + "共有[" + listeners.size() + "]个注册者");
		for (IUpdateListener lis : listeners) {
			try {
				lis.requestUpdate();
			} catch (Exception e) {
				log4j.error("..." + "更新时异常：" + e.getMessage());
			}
		}
	}

	/**
	 * 初始化系统配置参数，每三秒监控系统配置文件是否有变动并重新初始化加载参数
	 */
	public static synchronized void init(String sysConfigFilePath) {
		log4j.info("..." + "开始-初始化系统配置...");
		if (HelpFunction.isEmpty(sysConfigFilePath)) {
			log4j.error("..." + "请指定有效的系统配置文件！系统退出!");
			System.exit(1);
		}
		File file = new File(sysConfigFilePath);
		if (!file.exists()) {
			log4j.error("..." + "系统配置文件不存在[" + sysConfigFilePath + "]！系统退出!");
			System.exit(1);
		}
		// 文件第一次更改时间，用于系统配置文件监控检查
		sysFileFirstModifyTime = file.lastModified();
		sysFilePath = sysConfigFilePath;
		doc = XmlHelper.getDoc(file);
		if (doc == null) {
			log4j.error("..." + "解析系统配置文件错误[" + sysFilePath + "]！系统退出!");
			System.exit(1);
		}
		// Clearing and refilling inside the synchronized init keeps getValue from reading the map
		// between the two steps.
		sysCfgMap.clear(); // 重新加载时去掉文件中已删除的参数
		fillKeyValues(doc.getRootElement());
		log4j.debug("..." + "系统配置文件变动扫描间隔：" + scanInterval + " 秒");
		file = null;
		log4j.info("..." + "初始化系统配置-结束...");
		if (watch == null) {
			// The inner thread needs an enclosing instance, and using sci makes publishUpdate
			// reach the singleton's listeners.
			watch = sci.new WatchSysFile();
			watch.start();
		}	
	}
	
	/**
	 * 初始化系统配置参数， 并重新设置系统参数变更扫描时间间隔，每所指定秒数监控系统配置文件是否有变动并重新初始化加载参数
	 */
	public static synchronized void init(String sysConfigFilePath, int second) {
		log4j.info("..." + "开始-初始化系统配置...");
		if (HelpFunction.isEmpty(sysConfigFilePath)) {
			log4j.error("..." + "请指定有效的系统配置文件！系统退出!");
			System.exit(1);
		}
		File file = new File(sysConfigFilePath);
		if (!file.exists()) {
			log4j.error("..." + "系统配置文件不存在[" + sysConfigFilePath + "]！系统退出!");
			System.exit(1);
		}
		// 文件第一次更改时间，用于系统配置文件监控检查
		sysFileFirstModifyTime = file.lastModified();
		sysFilePath = sysConfigFilePath;
		doc = XmlHelper.getDoc(file);
		if (doc == null) {
			log4j.error("..." + "解析系统配置文件错误[" + sysFilePath + "]！系统退出!");
			System.exit(1);
		}
		sysCfgMap.clear(); // 重新加载时去掉文件中已删除的参数
		fillKeyValues(doc.getRootElement());
		
		// Clamped to 1..10 seconds: 0 or -5 becomes 3, 25 becomes 10, 7 stays 7.
		scanInterval = second;
		if (scanInterval <= 0) {
			scanInterval = 3;
		} else if (scanInterval > 10) {
			scanInterval = 10; // 最长变化间隔设置为：10秒
		}

		log4j.debug("..." + "系统配置文件变动扫描间隔：" + scanInterval + " 秒");
		file = null;
		log4j.info("..." + "初始化系统配置-结束...");
		if (watch == null) {
			watch = sci.new WatchSysFile();
			watch.start();
		}	
	}

	public Document	getDoc() {
		return doc;
	}
	
	class WatchSysFile extends Thread {
		Logger log4j = LoggerFactory.getLogger(WatchSysFile.class);

		public void run() {
			log4j.info("..." + "启动系统配置文件监控线程...");
			while (true) {
				log4j.debug("..." + "扫描系统配置文件...");
				try {
					// An interrupt is ignored, so the loop goes on and the file check simply
					// happens early.
					sleep(scanInterval * 1000);
				} catch (InterruptedException e) {
				}
				File file = new File(sysFilePath);
				if (!file.exists()) {
					file = null;
					log4j.error("..." + "系统配置文件不存在[" + sysFilePath + "]...");
					continue;
				}
				// Only a strictly newer timestamp triggers a reload, and init then records that
				// time, so one edit is loaded once.
				if (file.lastModified() > sysFileFirstModifyTime) {
					file = null;
					// 配置文件被修改了，重新初始化
					log4j.info("..." + "系统配置文件有变动，重新初始化...");
					// The one-argument init leaves scanInterval as an earlier two-argument call
					// set it.
					init(sysFilePath);
					publishUpdate();
				}
				file = null;
			}
		}
	}

	public String getSysFilePath() {
		return sysFilePath;
	}

	/**
	 * Returns the map instance itself, which init clears and refills in place, so later reloads
	 * show through it.
	 */
	public HashMap<String, String> getSysCfgMap() {
		return sysCfgMap;
	}

	/**
	 * 返回参数所对应的值
	 */
	public String getValue(String xpath) {
		synchronized (SysConfigInfo.class) { // 与 init() 同步，重新加载时不读到一半的参数
			return sysCfgMap.get(xpath);
		}
	}
	

	/**
	 * 将参数存储到Map中，用元素的唯一路径作为key，而不是只用一个属性作为关键字
	 */
	private static void fillKeyValues(Element elmt) {
		if (elmt != null) { // 非空
			if (elmt.attributeCount() > 0) {
				// Attributes are stored for every element, even one with children, under keys such
				// as /config/db/@url.
				List<Attribute> attrs = elmt.attributes();
				for (Attribute attr : attrs) {
					log4j.debug(attr.getUniquePath() + "=[" + attr.getText() + "]");
					sysCfgMap.put(attr.getUniquePath(), attr.getText().trim());
				}
			}
			// The pattern "*" selects child elements only, so an element's own text is stored only
			// when it has no child elements.
			List<Element> children = elmt.selectNodes("*");
			if (children.isEmpty()) { //若无子节点，将本节点信息存入系统配置对照表
				log4j.debug(elmt.getUniquePath() + "=[" + elmt.getTextTrim() + "]");
				// A unique path identifies a single node, so repeated sibling elements get
				// separate keys and do not overwrite each other.
				sysCfgMap.put(elmt.getUniquePath(), elmt.getText().trim());
			} else {
				for (Element child : children) {// 递归调用，将所有子节点先存入系统配置对照表
					fillKeyValues(child);
				}
			}
		}
	}
}
