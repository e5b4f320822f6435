/*
 * Serves message lookups for a Grails message source from database-backed resource bundles that
 * CacheManager returns by bundle name. When the application context is set, the class installs
 * itself on the messageSource bean if that bean is a BundleMessageSourceWithPrecessor. A lookup
 * first resolves a bundle chain for the locale under basename "cc", walking candidate and fallback
 * locales, and caches it per locale. It then returns either the raw string or a MessageFormat
 * cached per bundle, code and locale and built by Spring's MessageSourceSupport. update clears
 * only the MessageFormat cache; the per-locale bundles stay cached.
 */
package com.cyremex.golddata.i18n

import com.cyremex.golddata.CacheManager

import java.text.MessageFormat
import java.util.ResourceBundle.BundleReference
import java.util.ResourceBundle.CacheKey
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

import org.grails.plugins.i18n.BundleMessageSourceWithPrecessor
import org.grails.plugins.i18n.IMessageSourcePrecessor
import org.springframework.beans.BeansException
import org.springframework.context.ApplicationContext
import org.springframework.context.ApplicationContextAware
import org.springframework.context.MessageSource
import org.springframework.context.support.MessageSourceSupport

/**
 * 从缓存（数据库）中读取国际化信息，并转化为ResourceBundle
 */
class DatabaseMessageSourcePrecessor extends MessageSourceSupport implements IMessageSourcePrecessor,ApplicationContextAware{
	
	/**
	 * Supplies bundles by name; while it is null, loadBundle returns null, so every lookup
	 * resolves to null.
	 */
	CacheManager cacheManager
	
	/**
	 * Resolved bundle chain per locale. Only non-null bundles are stored, so a locale with no
	 * bundle runs the full doGetBundle search on every call.
	 */
	Map<Locale, ResourceBundle> bundleMap = new ConcurrentHashMap<Locale, ResourceBundle>()
	
	/**
	 * Cache of the MessageFormats built per bundle, message code and Locale.
	 * @see #getMessageFormat
	 */
	Map<ResourceBundle, Map<String, Map<Locale, MessageFormat>>> cachedBundleMessageFormats =
			new HashMap<ResourceBundle, Map<String, Map<Locale, MessageFormat>>>()
	
	private static final ConcurrentMap<CacheKey, BundleReference> cacheList =
			new ConcurrentHashMap<CacheKey, BundleReference>(3)
	
	/**
	 * 更新数据
	 */
	def update(){
		//清空国际化的缓存
		synchronized (cachedBundleMessageFormats) {
			cachedBundleMessageFormats.clear()
		}
	}
	
	/**
	 * Returns null when the locale has no bundle chain or the chain has no entry for the code.
	 */
	MessageFormat resolveCode(String code, Locale locale){
		ResourceBundle bundle = getResourceBundle(locale)
		if (bundle != null) {
			MessageFormat messageFormat = getMessageFormat(bundle, code, locale)
			if (messageFormat != null) {
				return messageFormat
			}
		}
		return null
	}
	
	/**
	 * 获取{@code Locale}的{@code ResourceBundle} 对象
	 * @param locale
	 * @return
	 */
	ResourceBundle getResourceBundle(Locale locale){
		ResourceBundle bundle = bundleMap.get(locale)
		if(bundle != null)
			return bundle
		
		// Bundle names come from the control, e.g. "cc" with zh_CN gives "cc_zh_CN", and with the
		// root locale gives "cc".
		bundle = doGetBundle("cc",locale)
		if(bundle != null){
			bundleMap.put(locale, bundle)
		}
		
		return bundle
	}
	
	/**
	 * Return a MessageFormat for the given bundle and code,
	 * fetching already generated MessageFormats from the cache.
	 * @param bundle the ResourceBundle to work on
	 * @param code the message code to retrieve
	 * @param locale the Locale to use to build the MessageFormat
	 * @return the resulting MessageFormat, or {@code null} if no message
	 * defined for the given code
	 * @throws MissingResourceException if thrown by the ResourceBundle
	 */
	protected MessageFormat getMessageFormat(ResourceBundle bundle, String code, Locale locale)
			throws MissingResourceException {

		// The nested maps are plain HashMaps, so every read and every insert of the three-level
		// cache happens under this one lock.
		synchronized (cachedBundleMessageFormats) {
			Map codeMap = this.cachedBundleMessageFormats.get(bundle)
			Map localeMap = null
			if (codeMap != null) {
				localeMap = codeMap.get(code)
				if (localeMap != null) {
					MessageFormat result = localeMap.get(locale)
					if (result != null) {
						return result
					}
				}
			}

			// Nothing is cached for a missing code, so that code is looked up in the bundle again
			// on every call.
			String msg = getStringOrNull(bundle, code)
			if (msg != null) {
				if (codeMap == null) {
					codeMap = new HashMap()
					cachedBundleMessageFormats.put(bundle, codeMap)
				}
				if (localeMap == null) {
					localeMap = new HashMap()
					codeMap.put(code, localeMap)
				}
				MessageFormat result = createMessageFormat(msg, locale)
				localeMap.put(locale, result)
				return result
			}

			return null
		}
	}
	
	/**
	 * Unlike resolveCode, this applies no formatting and caches nothing beyond the per-locale
	 * bundle.
	 */
	String resolveCodeWithoutArguments(String code, Locale locale){
		ResourceBundle bundle = getResourceBundle(locale)
		if (bundle != null) {
			String result = getStringOrNull(bundle, code)
			if (result != null) {
				return result
			}
		}
		return null
	}
	
	/**
	 * Retrieve the given message string from the given resource bundle.
	 * @param bundle the ResourceBundle to retrieve the message from
	 * @param key the message key
	 * @return the message String
	 */
	protected String getStringOrNull(ResourceBundle bundle, String key) {
		// Both containsKey and getString search the parent chain, so a key that is defined only in
		// a more general locale is still found.
		if (bundle.containsKey(key)) {
			try {
				return bundle.getString(key)
			}
			catch (MissingResourceException ex) {
				// 部分实现了{@code ResourceBundle} 抽象类时,{@code getString}会抛出 MissResourceException 异常
			}
		}
		return null
	}
	
	/**
	 * 获取{@code Locale}的 {@code ResourceBundle}
	 * @param basename     bundle ID的前缀
	 * @param locale       适应的{@code Local}
	 * @return ResourceBundle是数据库实现的{@code ResourceBundle}
	 */
	protected ResourceBundle doGetBundle(String basename, Locale locale) throws MissingResourceException {
		// The control only supplies candidate lists, fallback locales and bundle names here;
		// loading goes through loadBundle.
		DatabaseSourceControl control = new DatabaseSourceControl()
		ResourceBundle bundle = null
		ResourceBundle baseBundle = null
		Locale targetLocale = locale
		// Example: fr_FR is requested, the store has only "cc" and "cc_zh", and the default locale
		// is zh_CN. The first pass finds only root, keeps it and falls back to zh_CN. The second
		// pass reuses root, finds "cc_zh" and stops.
		while (targetLocale != null) {
			List<Locale> candidateLocales = control.getCandidateLocales(basename, targetLocale)
			bundle = findBundle(basename, targetLocale, candidateLocales, 0, control, baseBundle)

			if (bundle != null) {
				// Stop on any non-root bundle, or on root when root is exactly what was asked for.
				// Otherwise root is only a last resort while fallbacks are tried.
				boolean isBaseBundle = Locale.ROOT.equals(bundle.locale)
				if (!isBaseBundle || bundle.locale.equals(locale) ||
						(candidateLocales.size() == 1 && bundle.locale.equals(candidateLocales.get(0)))) {
					break
				}
				// Remember the first root bundle and keep looking in the fallback locales
				if (isBaseBundle && baseBundle == null) {
					baseBundle = bundle
				}
			}

			// The default Control returns the JVM default locale. It returns null once the target
			// already is that default, which ends the loop.
			targetLocale = control.getFallbackLocale(basename, targetLocale)
		}
		// If no pass produced a bundle, the first root bundle found is used. The result may still
		// be null.
		if (bundle == null) {
			bundle = baseBundle
		}
		if (bundle != null) {
			return bundle
		}else {
			return null
		}
	}
	
	/**
	 * 获取{@code Locale}的 {@code ResourceBundle}
	 * @param basename                bundle ID的前缀
	 * @param locale                  适应的{@code Local}
	 * @param candidateLocales        适应的{@code Local}，通常是{@code locale}列表
	 * @param index                   当前在该列表的下标
	 * @param control                 {@code ResourceBundle.Control}
	 * @param baseBundle              基本的  resource bundle
	 * @return ResourceBundle是数据库实现的{@code ResourceBundle}
	 */
	private ResourceBundle findBundle(String basename, Locale locale, List<Locale> candidateLocales,
									  int index, ResourceBundle.Control control, ResourceBundle baseBundle) {

		// The recursion reaches the end of the list first, so the chain links from the most
		// general candidate (usually root) to the most specific one.
		Locale targetLocale = candidateLocales.get(index)
		ResourceBundle parent = null
		if (index != candidateLocales.size()-1) {
			parent = findBundle(basename, locale, candidateLocales, index + 1, control, baseBundle)
		}
		else if (baseBundle != null && Locale.ROOT.equals(targetLocale)) {
			return baseBundle
		}

		DatabaseResourceBundle bundle = loadBundle(basename, targetLocale, control)
		if (bundle != null) {
			// Set parent chain.
			if (bundle.parentBundle == null) {
				bundle.setParent(parent)
			}
			// Records which candidate matched, so doGetBundle can tell a root bundle from a
			// specific one.
			bundle.locale = targetLocale
			return bundle
		}
		// A candidate with no stored bundle is skipped, and its parent chain is passed upward.
		return parent
	}
	/**
	 * 根据范围装载相应的字典
	 * @param basename
	 * @param locale
	 * @param control
	 * @return
	 */
	private DatabaseResourceBundle loadBundle(String basename, Locale locale, ResourceBundle.Control control){
		String name = control.toBundleName(basename, locale)
		 
		if(cacheManager!= null){
			return cacheManager.getDbBundle(name)
		}else {
			return null
		}
	}
	
	/**
	 * Limits formats to properties and answers newBundle from the cache manager by bundle name.
	 * Otherwise it keeps the standard candidate and fallback rules.
	 */
	class DatabaseSourceControl extends ResourceBundle.Control {
		
		@Override
		List<String> getFormats(String baseName){
			return ["java.properties"]
		}
		
		@Override
		ResourceBundle newBundle(String baseName, Locale locale,
				String format, ClassLoader loader, boolean reload)
						throws IllegalAccessException, InstantiationException, IOException {
			 
			String name = toBundleName(baseName,locale)
			
			 if(cacheManager != null){
				return cacheManager.getDbBundle(name)
			}else {
				return null
			}
		 }
	}
	
	void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
			  
		MessageSource messageSource = applicationContext.getBean("messageSource")
		// Installs this object only on the precessor-aware message source type; any other message
		// source is left unchanged.
		if ( messageSource instanceof BundleMessageSourceWithPrecessor) {
			messageSource.messageSourcePrecessor = this
		}
	} 
	
}
