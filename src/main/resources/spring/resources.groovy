/*
 * The beans that the start creates and joins: GORM's Hibernate datastore over the dataSource
 * settings, the database-backed message source, the Shiro security manager and its filter, and
 * the tag library with the services it uses.
 */
import com.cyremex.golddata.CacheManager
import com.cyremex.golddata.ImageHolder
import com.cyremex.golddata.i18n.DatabaseMessageSourcePrecessor
import com.cyremex.golddata.security.AckAuthorizingRealm
import com.cyremex.golddata.security.CustomCookieRememberMeManager
import org.apache.shiro.spring.web.ShiroFilterFactoryBean
import org.apache.shiro.web.mgt.DefaultWebSecurityManager
import org.grails.orm.hibernate.HibernateDatastore
import org.grails.plugins.i18n.BundleMessageSourceWithPrecessor
import quick.ThemeService
import unnamed.SimpleTagLib

// Spring bean definitions in Grails' BeanBuilder DSL, read at start.
beans = {
    hibernateDatastore(HibernateDatastore, application.config, application.getArtefacts('Domain')*.clazz as Class[])
    sessionFactory(hibernateDatastore: 'getSessionFactory')
    transactionManager(hibernateDatastore: 'getTransactionManager')

    messageSource(BundleMessageSourceWithPrecessor) {
        // Codes not resolved elsewhere fall back to the classpath messages*.properties files, read
        // as UTF-8.
        basename = 'classpath:messages'
        defaultEncoding = 'UTF-8'
    }
    cacheManager(CacheManager) {
        // cacheManager and databaseMessageSourcePrecessor refer to each other. Spring resolves
        // this circular reference because both are singletons injected through properties, not
        // constructors.
        databaseMessageSourcePrecessor = ref('databaseMessageSourcePrecessor')
    }
    databaseMessageSourcePrecessor(DatabaseMessageSourcePrecessor) {
        cacheManager = ref('cacheManager')
    }

    ackRealm(AckAuthorizingRealm) {
        // The realm takes the SessionFactory exposed by hibernateDatastore above.
        sessionFactory = ref('sessionFactory')
    }
    rememberMeManager(CustomCookieRememberMeManager)
    securityManager(DefaultWebSecurityManager) {
        realm = ref('ackRealm')
        // Remember-me cookies are handled by the custom manager, not Shiro's default one.
        rememberMeManager = ref('rememberMeManager')
    }
    shiroFilter(ShiroFilterFactoryBean) {
        securityManager = ref('securityManager')
        // Every path passes the filter anonymously, so access is enforced only where an action
        // checks itself, such as checkPermission in PageController.secret.
        filterChainDefinitionMap = ['/**': 'anon']
    }

    themeService(ThemeService)
    imageHolder(ImageHolder)
    simpleTagLib(SimpleTagLib) { bean ->
        bean.autowire = 'byName'
    }
}
