/*
 * Stand-in for the Grails controller, URL mapping and tag library runtime (grails-plugin-controllers,
 * -url-mappings and -gsp, not on Maven Central). It reads the routes from the `mappings` closure of
 * the application's UrlMappings class, finds the *Controller class of a request in the packages
 * that the application class names, injects its beans by name, binds command objects from params, runs the
 * action, and hands an exception to the controller's handler method for the nearest exception
 * type. Tag libraries are the context's *TagLib beans, called through their namespace.
 */
package org.grails.web.servlet.mvc

import grails.boot.config.GrailsAutoConfiguration
import grails.core.GrailsApplication
import grails.util.Holders
import org.grails.core.support.GrailsApplicationDiscoveryStrategy
import org.codehaus.groovy.transform.trait.Traits
import org.springframework.beans.factory.config.AutowireCapableBeanFactory
import org.springframework.context.ApplicationContext
import org.springframework.context.ApplicationContextAware
import org.springframework.context.annotation.ClassPathScanningCandidateComponentProvider
import org.springframework.core.Ordered
import org.springframework.core.type.filter.RegexPatternTypeFilter
import org.springframework.web.context.request.RequestContextHolder
import org.springframework.web.servlet.HandlerAdapter
import org.springframework.web.servlet.HandlerExecutionChain
import org.springframework.web.servlet.HandlerMapping
import org.springframework.web.servlet.ModelAndView

import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletRequestWrapper
import javax.servlet.http.HttpServletResponse
import javax.servlet.http.HttpServletResponseWrapper
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.lang.reflect.Modifier
import java.util.regex.Matcher
import java.util.regex.Pattern

class ControllerRuntime implements HandlerMapping, HandlerAdapter, Ordered, ApplicationContextAware {

    ApplicationContext applicationContext
    private List<Map> routes
    private Map<String, Class> controllers
    private Map<String, Object> tagLibs

    /**
     * Lets Holders find this context, as Grails' servlet environment does.
     */
    void setApplicationContext(ApplicationContext context) {
        applicationContext = context
        Holders.addApplicationDiscoveryStrategy([findApplicationContext: { -> context },
                findGrailsApplication: { -> context.getBean(GrailsApplication) }] as GrailsApplicationDiscoveryStrategy)
    }

    int getOrder() {
        Ordered.HIGHEST_PRECEDENCE
    }

    private synchronized void init() {
        if (routes != null) return
        def scanner = new ClassPathScanningCandidateComponentProvider(false)
        scanner.addIncludeFilter(new RegexPatternTypeFilter(~/.*(Controller|UrlMappings)/))
        Set<Class> classes = applicationContext.getBeansOfType(GrailsAutoConfiguration).values()*.packageNames().flatten()
                .collectMany { scanner.findCandidateComponents(it) }.collect { Class.forName(it.beanClassName) } as Set
        controllers = classes.findAll { it.simpleName.endsWith('Controller') }.collectEntries {
            [(it.simpleName[0].toLowerCase() + it.simpleName[1..-11]): it]
        }
        tagLibs = applicationContext.getBeansOfType(Object).values().findAll { it?.class?.simpleName?.endsWith('TagLib') }
                .collectEntries { [(it.class.namespace): it] }
        def reader = new MappingReader()
        // Only the first class whose name ends in UrlMappings is read, unlike Grails, which
        // combines the mappings of every UrlMappings class.
        Closure mappings = classes.find { it.simpleName.endsWith('UrlMappings') }.mappings.clone()
        mappings.resolveStrategy = Closure.DELEGATE_FIRST
        mappings.delegate = reader
        mappings.call()
        routes = reader.patterns.collect { String p ->
            [names: (p =~ /\{(\w+)\}/).collect { it[1] },
             regex: Pattern.compile(p.replaceAll(/\(\.\{\w+\}\)\?/, '(?:\\\\.([^/]+))?')
                     .replaceAll(/\/\{\w+\}\?/, '(?:/([^/.]+))?').replaceAll(/\/\{\w+\}/, '/([^/.]+)'))]
        }
    }

    HandlerExecutionChain getHandler(HttpServletRequest request) {
        Map call = route(request.requestURI.substring(request.contextPath.length()))
        call ? new HandlerExecutionChain(call) : null
    }

    private Map route(String path) {
        init()
        for (Map r in routes) {
            Matcher m = r.regex.matcher(path)
            if (!m.matches()) continue
            Map vars = [:]
            r.names.eachWithIndex { String n, int i -> vars[n] = m.group(i + 1) }
            Class type = controllers[vars.controller]
            if (type && (vars.namespace == null || hasStatic(type, 'namespace', vars.namespace))) {
                vars.action = vars.action ?: (hasStatic(type, 'defaultAction', null) ? type.defaultAction : 'index')
                return [type: type, vars: vars]
            }
        }
        null
    }

    private static boolean hasStatic(Class type, String name, value) {
        def p = type.metaClass.getMetaProperty(name)
        p && Modifier.isStatic(p.modifiers) && (value == null || p.getProperty(type) == value)
    }

    boolean supports(Object handler) {
        handler instanceof Map && handler.type
    }

    ModelAndView handle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        run(handler as Map, request, response)
        // No view is rendered after the action, unlike Grails, which renders the action's view by
        // convention when the action writes nothing.
        null
    }

    long getLastModified(HttpServletRequest request, Object handler) {
        -1
    }

    /**
     * Runs a controller action and gives its output, as Grails' g.include tag does.
     */
    String include(Map attrs) {
        def webRequest = org.grails.web.util.WebUtils.retrieveGrailsWebRequest()
        Map call = [type: controllers[attrs.controller], vars: [controller: attrs.controller, action: attrs.action, id: attrs.id]]
        Map extra = (attrs.params ?: [:]).collectEntries { k, v -> [(k as String): [v as String] as String[]] }
        def request = new HttpServletRequestWrapper(webRequest.request) {
            Map<String, String[]> getParameterMap() { super.getParameterMap() + extra }
        }
        def out = new StringWriter()
        def response = new HttpServletResponseWrapper(webRequest.response) {
            PrintWriter getWriter() { new PrintWriter(out, true) }
            void setContentType(String type) {}
        }
        run(call, request, response)
        out.toString()
    }

    private void run(Map call, HttpServletRequest request, HttpServletResponse response) {
        def previous = RequestContextHolder.getRequestAttributes()
        RequestContextHolder.setRequestAttributes(new GrailsWebRequest(request, response, call.vars))
        try {
            def controller = call.type.newInstance()
            def factory = applicationContext.autowireCapableBeanFactory
            factory.autowireBean(controller)
            factory.autowireBeanProperties(controller, AutowireCapableBeanFactory.AUTOWIRE_BY_NAME, false)
            // Any public instance method of that name is run as the action, unlike Grails, which
            // dispatches only to methods marked as actions.
            Method action = call.type.methods.find {
                it.name == call.vars.action && !Modifier.isStatic(it.modifiers) && !it.isAnnotationPresent(Traits.TraitBridge)
            }
            if (action == null) {
                response.sendError(404)
                return
            }
            try {
                action.invoke(controller, action.parameterTypes.collect { bind(it, controller.params) } as Object[])
            } catch (InvocationTargetException e) {
                handleException(controller, e.cause)
            }
        } finally {
            RequestContextHolder.setRequestAttributes(previous)
        }
    }

    private static Object bind(Class type, Map params) {
        def cmd = type.newInstance()
        params.each { k, v ->
            def p = cmd.metaClass.getMetaProperty(k as String)
            // A param is bound only when its value already has the property's type, so a String
            // param never fills a numeric or date property, unlike Grails data binding, which
            // converts it.
            if (p && p.type.isInstance(v)) cmd[k] = v
        }
        if (cmd.respondsTo('validate')) cmd.validate()
        cmd
    }

    private static void handleException(controller, Throwable ex) {
        Method handler = controller.class.methods.findAll {
            it.parameterTypes.length == 1 && Throwable.isAssignableFrom(it.parameterTypes[0]) && it.parameterTypes[0].isInstance(ex)
        }.min { Method m -> distance(ex.class, m.parameterTypes[0]) }
        if (handler == null) throw ex
        try {
            handler.invoke(controller, ex)
        } catch (InvocationTargetException e) {
            throw e.cause
        }
    }

    private static int distance(Class from, Class to) {
        int d = 0
        for (Class c = from; c != to; c = c.superclass) d++
        d
    }

    /**
     * The tag namespace of that name, with g holding the built-in include tag.
     */
    def namespace(String name) {
        init()
        if (name != 'g' && !tagLibs.containsKey(name)) throw new MissingPropertyException(name, Object)
        new TagNamespace(runtime: this, tagLib: tagLibs[name])
    }
}

class MappingReader {
    List<String> patterns = []

    def propertyMissing(String name) {
        "{$name}"
    }

    /**
     * Only the name of each mapping call, the URL pattern, is kept, and its arguments and closure
     * are ignored, unlike Grails, which applies a mapping's fixed controller, action and
     * constraints.
     */
    def methodMissing(String name, args) {
        patterns << name
        null
    }
}

class TagNamespace {
    ControllerRuntime runtime
    def tagLib

    def methodMissing(String name, args) {
        Map attrs = args ? new LinkedHashMap(args[0] as Map) : [:]
        if (tagLib == null && name == 'include') return runtime.include(attrs)
        def body = args.length > 1 ? args[1] : null
        Closure tag = ((Closure) tagLib."$name").clone()
        def context = new TagContext(runtime: runtime)
        tag.delegate = context
        def result = tag.maximumNumberOfParameters > 1 ? tag.call(attrs, body instanceof Closure ? body : { -> body ?: '' }) : tag.call(attrs)
        context.out.toString() ?: result
    }
}

class TagContext {
    ControllerRuntime runtime
    StringWriter out = new StringWriter()

    HttpServletRequest getRequest() {
        org.grails.web.util.WebUtils.retrieveGrailsWebRequest().request
    }

    Map getPageScope() {
        Map scope = (Map) request.getAttribute('pageScope')
        if (scope == null) {
            scope = [:]
            request.setAttribute('pageScope', scope)
        }
        scope
    }

    def propertyMissing(String name) {
        runtime.namespace(name)
    }
}
