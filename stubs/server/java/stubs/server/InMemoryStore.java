// Stand-in for the CRM server (not to be had here): a persistence manager over in-memory objects of the stubbed
// model, enough for the server helpers' own code to run. Objects are java.lang.reflect.Proxy instances of the
// model interfaces: getters and setters by feature name, containers filled by addX, queries with openMDX's
// predicates. The server's own operations (e.g. userInfo) are given by whoever sets the store up.
package stubs.server;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Predicate;

import javax.jdo.Extent;
import javax.jdo.FetchPlan;
import javax.jdo.JDOObjectNotFoundException;
import javax.jdo.PersistenceManager;
import javax.jdo.PersistenceManagerFactory;
import javax.jdo.Transaction;
import javax.jdo.spi.JDOImplHelper;
import javax.jdo.spi.StateInterrogation;

import org.openmdx.base.accessor.jmi.cci.RefObject_1_0;
import org.openmdx.base.accessor.jmi.cci.RefQuery_1_0;
import org.openmdx.base.naming.Path;
import org.openmdx.base.persistence.spi.ExtentCollection;
import org.openmdx.base.persistence.spi.FilterCollection;
import org.openmdx.base.persistence.spi.SharedObjects;
import org.openmdx.base.rest.cci.QueryFilterRecord;
import org.openmdx.kernel.naming.ComponentEnvironment;

public final class InMemoryStore {

    private final Map<Path, Object> objects = new LinkedHashMap<>();
    private final Map<String, BiFunction<Object, Object, Object>> operations = new HashMap<>();
    private final PersistenceManager pm = proxy(PersistenceManager.class, this::pmCall);
    private final PersistenceManagerFactory pmf = proxy(PersistenceManagerFactory.class, (p, m, a) -> switch (m.getName()) {
        case "getPersistenceManager", "getPersistenceManagerProxy" -> pm;
        default -> unsupported(m);
    });
    private boolean transactionActive;
    private List<String> principalChain = List.of();

    {
        // the kernel's secure object operations: owner and owning groups, recursive mode 1 down the containment
        operation("setOwningUser", (target, params) -> secure(target, params, o -> handler(o).values.put("owningUser", member(params, "user"))));
        operation("replaceOwningGroup", (target, params) -> secure(target, params,
            o -> handler(o).values.put("owningGroup", new ArrayList<>((Collection<?>) member(params, "group")))));
        operation("addOwningGroup", (target, params) -> secure(target, params, o -> {
            @SuppressWarnings("unchecked")
            List<Object> groups = (List<Object>) handler(o).get("owningGroup", List.class);
            if (!groups.contains(member(params, "group"))) {
                groups.add(member(params, "group"));
            }
        }));
    }

    static {
        // JDOHelper asks this for the manager and identity of the store's objects
        JDOImplHelper.getInstance().addStateInterrogation(proxy(StateInterrogation.class, (p, m, a) -> {
            ObjectHandler object = handler(a[0]);
            return switch (m.getName()) {
                case "getPersistenceManager" -> object == null ? null : object.store.pm;
                case "getObjectId", "getTransactionalObjectId" -> object == null ? null : object.path;
                case "isPersistent" -> object == null ? null : object.path != null;
                case "makeDirty" -> object == null ? Boolean.FALSE : Boolean.TRUE;
                case "getVersion" -> null;
                default -> object == null ? null : Boolean.FALSE;
            };
        }));
    }

    public PersistenceManager getPersistenceManager() {
        return pm;
    }

    /** Registers the factory in openMDX's component environment, where the host server puts it. */
    public InMemoryStore register() {
        ComponentEnvironment.register(new org.openmdx.kernel.loading.Factory<PersistenceManagerFactory>() {
            public PersistenceManagerFactory instantiate() {
                return pmf;
            }

            public Class<? extends PersistenceManagerFactory> getInstanceClass() {
                return PersistenceManagerFactory.class;
            }
        });
        return this;
    }

    /** Names the principals that the persistence manager acts for, as the host server does per request. */
    public InMemoryStore actAs(String... principals) {
        principalChain = List.of(principals);
        return this;
    }

    /** A persistent object of the type at the path, e.g. a segment. */
    public <T> T create(Class<T> type, Path path) {
        T object = newObject(type);
        ObjectHandler parent = path.size() > 2 ? handler(objects.get(path.getParent().getParent())) : null;
        if (parent != null) {
            parent.add(object, path.getParent().getLastSegment().toClassicRepresentation(), path.getLastSegment().toClassicRepresentation(), object);
        } else {
            handler(object).path = path;
            objects.put(path, object);
        }
        return object;
    }

    /** The same at the path that the XRI names. */
    public <T> T create(Class<T> type, String xri) {
        return create(type, new Path(xri));
    }

    /** Gives the body of a server operation, called with the target object and the parameter structure. */
    public InMemoryStore operation(String name, BiFunction<Object, Object, Object> body) {
        operations.put(name, body);
        return this;
    }

    /** Sets a feature that the stubbed interface has no setter for; gives the object back. */
    public static <T> T set(T object, String feature, Object value) {
        handler(object).values.put(feature, value);
        return object;
    }

    /** A member of a parameter structure, by name. */
    public static Object member(Object structure, String name) {
        String suffix = Character.toUpperCase(name.charAt(0)) + name.substring(1);
        try {
            return structure.getClass().getMethod("get" + suffix).invoke(structure);
        } catch (NoSuchMethodException e) {
            try {
                return structure.getClass().getMethod("is" + suffix).invoke(structure);
            } catch (ReflectiveOperationException f) {
                throw new IllegalArgumentException(name, f);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(name, e);
        }
    }

    private Object secure(Object target, Object params, java.util.function.Consumer<Object> change) {
        change.accept(target);
        Path path = handler(target).path;
        if (((Number) member(params, "mode")).intValue() == 1 && path != null) {
            objects.entrySet().stream().filter(e -> e.getKey().startsWith(path) && !e.getKey().equals(path))
                .forEach(e -> change.accept(e.getValue()));
        }
        return null;
    }

    /** An account's memberships, derived as the CRM server does from the members of groups: each names its group as accountFrom. */
    private List<Object> memberships(Object account) {
        List<Object> memberships = new ArrayList<>();
        for (Object member : objects.values()) {
            ObjectHandler handler = handler(member);
            if ("member".equals(handler.container) && handler.values.get("account") == account) {
                Object membership = newObject(RefObject_1_0.class);
                handler(membership).values.put("accountFrom", objects.get(handler.path.getParent().getParent()));
                memberships.add(membership);
            }
        }
        return memberships;
    }

    private <T> T newObject(Class<T> type) {
        return proxy(type, new ObjectHandler(this, type));
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        Class<?>[] interfaces = type.isInterface() ? new Class<?>[] {type} : type.getInterfaces();
        return (T) Proxy.newProxyInstance(InMemoryStore.class.getClassLoader(), interfaces, handler);
    }

    private static Object unsupported(Method method) {
        throw new UnsupportedOperationException(method.getName() + " is not in the CRM server's stand-in");
    }

    private static ObjectHandler handler(Object object) {
        return object != null && Proxy.isProxyClass(object.getClass())
            && Proxy.getInvocationHandler(object) instanceof ObjectHandler handler ? handler : null;
    }

    private static String feature(String name, String prefix) {
        String rest = name.substring(prefix.length());
        return rest.isEmpty() ? rest : Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    private Object pmCall(Object proxy, Method method, Object[] args) {
        switch (method.getName()) {
            case "getObjectById":
                Object id = args[args.length == 2 && args[0] instanceof Class ? 1 : 0];
                Path path = id instanceof Path p ? p : new Path(id.toString());
                Object object = objects.get(path);
                if (object == null) {
                    throw new JDOObjectNotFoundException("No object at " + path.toXRI());
                }
                return object;
            case "newInstance":
                return newObject((Class<?>) args[0]);
            case "newQuery":
                return args[0] instanceof Extent<?> extent ? newQuery(extent.getCandidateClass()) : newQuery((Class<?>) args[0]);
            case "getExtent":
                Class<?> candidates = (Class<?>) args[0];
                return proxy(Extent.class, (p, m, a) -> switch (m.getName()) {
                    case "getCandidateClass" -> candidates;
                    case "getPersistenceManager" -> pm;
                    case "hasSubclasses" -> true;
                    default -> unsupported(m);
                });
            case "currentTransaction":
                return proxy(Transaction.class, (p, m, a) -> switch (m.getName()) {
                    case "begin" -> { transactionActive = true; yield null; }
                    case "commit", "rollback" -> { transactionActive = false; yield null; }
                    case "isActive" -> transactionActive;
                    case "getPersistenceManager" -> pm;
                    default -> unsupported(m);
                });
            case "makePersistent":
                return args[0];
            case "deletePersistent":
                delete(args[0]);
                return null;
            case "deletePersistentAll":
                (args[0] instanceof Collection<?> all ? new ArrayList<>(all) : Arrays.asList((Object[]) args[0])).forEach(this::delete);
                return null;
            case "getObjectId":
                return handler(args[0]) == null ? null : handler(args[0]).path;
            case "getPersistenceManagerFactory":
                return pmf;
            case "getUserObject":
                // openMDX's shared objects: the principal chain
                return proxy(SharedObjects.Accessor.class, (p, m, a) -> m.getName().equals("getPrincipalChain") ? principalChain : unsupported(m));
            case "close", "refreshAll", "evictAll", "flush":
                return null;
            case "isClosed":
                return false;
            case "hashCode":
                return System.identityHashCode(proxy);
            case "equals":
                return proxy == args[0];
            case "toString":
                return "InMemoryStore.pm";
            default:
                return unsupported(method);
        }
    }

    private void delete(Object object) {
        ObjectHandler handler = handler(object);
        if (handler.path != null) {
            objects.remove(handler.path);
            objects.keySet().removeIf(path -> path.startsWith(handler.path));
        }
        if (handler.parent != null) {
            ((Collection<?>) handler.parent.values.get(handler.container)).remove(object);
        }
        handler.path = null;
    }

    private Object newQuery(Class<?> candidateClass) {
        // the candidate's query interface, else that of the nearest supertype that has one
        Class<?> queryType = RefQuery_1_0.class;
        List<Class<?>> types = new ArrayList<>(List.of(candidateClass));
        for (int i = 0; i < types.size() && queryType == RefQuery_1_0.class; i++) {
            try {
                queryType = Class.forName(types.get(i).getName().replace(".jmi1.", ".cci2.") + "Query");
            } catch (ClassNotFoundException e) {
                types.addAll(Arrays.asList(types.get(i).getInterfaces()));
            }
        }
        QueryHandler query = new QueryHandler(this, candidateClass);
        return Proxy.newProxyInstance(InMemoryStore.class.getClassLoader(),
            queryType == RefQuery_1_0.class ? new Class<?>[] {RefQuery_1_0.class} : new Class<?>[] {queryType, RefQuery_1_0.class},
            query);
    }

    /** One object of the model: its features by name, and where it stands. */
    private static final class ObjectHandler implements InvocationHandler {

        final InMemoryStore store;
        final Class<?> type;
        final Map<String, Object> values = new HashMap<>();
        Path path;
        ObjectHandler parent;
        String container;

        ObjectHandler(InMemoryStore store, Class<?> type) {
            this.store = store;
            this.type = type;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String name = method.getName();
            int arity = args == null ? 0 : args.length;
            switch (name) {
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                case "toString": return type.getSimpleName() + (path == null ? "" : " " + path.toXRI());
                case "refGetPath": return path;
                case "refMofId": return path == null ? null : path.toXRI();
                case "refDelete": store.delete(proxy); return null;
                case "refGetValue": if (arity == 1) { return values.get(args[0].toString()); } break;
                default:
            }
            if (method.isDefault()) {
                return InvocationHandler.invokeDefault(proxy, method, args);
            }
            BiFunction<Object, Object, Object> operation = store.operations.get(name);
            if (operation != null) {
                return operation.apply(proxy, arity == 0 ? null : args[0]);
            }
            if (name.startsWith("get") && arity == 0 || name.startsWith("is") && arity == 0) {
                return get(feature(name, name.startsWith("get") ? "get" : "is"), method.getReturnType());
            }
            if (name.startsWith("get") && arity > 0 && args[arity - 1] instanceof String qualifier) {
                for (Object child : (Collection<?>) get(feature(name, "get"), List.class)) {
                    if (qualifier.equals(handler(child).path.getLastSegment().toClassicRepresentation())) {
                        return child;
                    }
                }
                return null;
            }
            if (name.startsWith("get") && arity == 1 && Proxy.isProxyClass(args[0].getClass())
                && Proxy.getInvocationHandler(args[0]) instanceof QueryHandler query) {
                return name.equals("getExtent") ? query.select(store.objects.values()) : query.select((Collection<?>) get(feature(name, "get"), List.class));
            }
            if (name.startsWith("set") && arity == 1) {
                values.put(feature(name, "set"), args[0] instanceof Object[] array ? new ArrayList<>(Arrays.asList(array))
                    : args[0] instanceof Collection<?> collection ? new ArrayList<>(collection) : args[0]);
                return null;
            }
            if (name.startsWith("add") && arity >= 1) {
                add(proxy, feature(name, "add"), arity == 1 ? UUID.randomUUID().toString() : (String) args[arity - 2], args[arity - 1]);
                return null;
            }
            return unsupported(method);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private Object get(String feature, Class<?> returnType) {
            Object value = values.get(feature);
            if (value == null && Collection.class.isAssignableFrom(returnType)) {
                value = Set.class.isAssignableFrom(returnType) ? new LinkedHashSet<>() : new ArrayList<>();
                values.put(feature, value);
            } else if (value == null && returnType.isPrimitive()) {
                return returnType == boolean.class ? false : returnType == int.class ? 0 : returnType == short.class
                    ? (short) 0 : returnType == long.class ? 0L : returnType == double.class ? 0d : (Object) 0f;
            } else if (value instanceof Collection<?> collection && !returnType.isInstance(value) && !returnType.isPrimitive()) {
                return collection.isEmpty() ? null : collection.iterator().next();
            }
            return value;
        }

        @SuppressWarnings("unchecked")
        private void add(Object proxy, String feature, String qualifier, Object child) {
            ObjectHandler handler = handler(child);
            handler.parent = this;
            handler.container = feature;
            if (path != null) {
                handler.path = path.getDescendant(feature, qualifier);
                store.objects.put(handler.path, child);
            }
            ((Collection<Object>) get(feature, List.class)).add(child);
        }
    }

    /** The filter of a query, as PersistenceHelper.asSubquery hands it on. */
    private record FilterHandler(QueryHandler query) implements InvocationHandler {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            return switch (method.getName()) {
                case "equals" -> proxy == args[0];
                case "hashCode" -> System.identityHashCode(proxy);
                // SQL extensions (e.g. a count's "(1=1)" clause) are kept, not interpreted
                case "getExtension" -> query.extensions;
                default -> unsupported(method);
            };
        }
    }

    /** A query: the conditions and order that select objects of its candidate class. */
    private static final class QueryHandler implements InvocationHandler {

        final InMemoryStore store;
        final Class<?> candidateClass;
        final List<Predicate<Object>> conditions = new ArrayList<>();
        final List<Comparator<Object>> order = new ArrayList<>();
        final List<Object> extensions = new ArrayList<>();
        Collection<?> candidates;

        QueryHandler(InMemoryStore store, Class<?> candidateClass) {
            this.store = store;
            this.candidateClass = candidateClass;
        }

        boolean test(Object object) {
            return (candidateClass == null || candidateClass.isInstance(object)) && conditions.stream().allMatch(c -> c.test(object));
        }

        List<Object> select(Collection<?> objects) {
            Path pattern = candidates instanceof ExtentCollection<?> extent ? extent.getPattern() : null;
            List<Object> selected = new ArrayList<>();
            for (Object object : objects) {
                if (test(object) && (pattern == null || handler(object).path != null && handler(object).path.isLike(pattern))) {
                    selected.add(object);
                }
            }
            order.forEach(comparator -> selected.sort(comparator));
            return selected;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            switch (name) {
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                case "toString": return "query of " + candidateClass;
                case "setCandidates": candidates = (Collection<?>) args[0]; return null;
                case "getFetchPlan": return proxy(FetchPlan.class, (p, m, a) -> m.getReturnType() == FetchPlan.class ? p : null);
                case "refGetFilter": return proxy(QueryFilterRecord.class, new FilterHandler(this));
                case "refAddValue":
                    if ("object_instanceof".equals(args[0])) {
                        Collection<?> classes = (Collection<?>) args[3];
                        conditions.add(object -> classes.stream().anyMatch(c -> ((Class<?>) c).isInstance(object)));
                        return null;
                    }
                    return unsupported(method);
                default:
            }
            if (method.getDeclaringClass().getName().startsWith("org.w3c.") && method.getReturnType() == void.class) {
                // a query on referenced objects used as a predicate of the objects themselves, e.g. thereExistsX().equalTo(x)
                conditions.add(valueCondition(name, args == null ? new Object[0] : args));
                return null;
            }
            boolean forAll = name.startsWith("forAll");
            String feature = feature(name, forAll ? "forAll" : name.startsWith("thereExists") ? "thereExists"
                : name.startsWith("orderBy") ? "orderBy" : "");
            if (name.startsWith("orderBy")) {
                return proxy(method.getReturnType(), (p, m, a) -> {
                    Comparator<Object> comparator = Comparator.comparing(o -> (Comparable) first(values(o, feature)),
                        Comparator.nullsFirst(Comparator.naturalOrder()));
                    order.add(m.getName().equals("descending") ? comparator.reversed() : comparator);
                    return null;
                });
            }
            Class<?> predicateType = method.getReturnType();
            if (!predicateType.getName().startsWith("org.w3c.")) {
                // a query on the objects that the feature refers to
                QueryHandler nested = new QueryHandler(store, null);
                conditions.add(quantified(feature, forAll, nested::test));
                return Proxy.newProxyInstance(InMemoryStore.class.getClassLoader(), new Class<?>[] {predicateType, RefQuery_1_0.class}, nested);
            }
            return proxy(predicateType, (p, m, a) -> {
                switch (m.getName()) {
                    case "equals": return p == a[0];
                    case "hashCode": return System.identityHashCode(p);
                    case "isNull": conditions.add(o -> values(o, feature).isEmpty()); return null;
                    case "isNonNull", "isNonEmpty": conditions.add(o -> !values(o, feature).isEmpty()); return null;
                    case "isEmpty": conditions.add(o -> values(o, feature).isEmpty()); return null;
                    default:
                }
                Predicate<Object> value = valueCondition(m.getName(), a == null ? new Object[0] : a);
                conditions.add(quantified(feature, forAll, value));
                return null;
            });
        }

        private static Predicate<Object> quantified(String feature, boolean forAll, Predicate<Object> value) {
            return forAll ? o -> values(o, feature).stream().allMatch(value) : o -> values(o, feature).stream().anyMatch(value);
        }

        private static Object first(Collection<?> values) {
            return values.isEmpty() ? null : values.iterator().next();
        }

        private static Collection<?> values(Object object, String feature) {
            ObjectHandler handler = handler(object);
            Object value = handler == null ? null : "identity".equals(feature) ? handler.path : handler.values.get(feature);
            if (value == null && "accountMembership".equals(feature) && handler != null) {
                value = handler.store.memberships(object);
            }
            return value == null ? List.of() : value instanceof Collection<?> collection ? collection : List.of(value);
        }

        /** The operands: varargs, a collection, or a subquery given as a FilterCollection. */
        private static Collection<?> operands(Object[] args) {
            Object last = args[args.length - 1];
            if (last instanceof FilterCollection<?> filter) {
                QueryHandler subquery = ((FilterHandler) Proxy.getInvocationHandler(filter.getFilter())).query();
                return subquery.select(subquery.store.objects.values());
            }
            return last instanceof Collection<?> collection ? collection
                : last instanceof Object[] array ? Arrays.asList(array) : Arrays.asList(args);
        }

        private static Predicate<Object> valueCondition(String operator, Object[] args) {
            return switch (operator) {
                case "isTrue" -> Boolean.TRUE::equals;
                case "isFalse" -> Boolean.FALSE::equals;
                case "equalTo" -> v -> same(v, args[0]);
                case "notEqualTo" -> v -> !same(v, args[0]);
                case "elementOf" -> v -> operands(args).stream().anyMatch(o -> same(v, o));
                case "notAnElementOf" -> v -> operands(args).stream().noneMatch(o -> same(v, o));
                case "lessThan" -> v -> compare(v, args[0]) < 0;
                case "lessThanOrEqualTo" -> v -> compare(v, args[0]) <= 0;
                case "greaterThan" -> v -> compare(v, args[0]) > 0;
                case "greaterThanOrEqualTo" -> v -> compare(v, args[0]) >= 0;
                case "between" -> v -> compare(v, args[0]) >= 0 && compare(v, args[1]) <= 0;
                case "outside" -> v -> compare(v, args[0]) < 0 || compare(v, args[1]) > 0;
                case "startsWith" -> v -> operands(args).stream().anyMatch(o -> v.toString().startsWith(o.toString()));
                case "endsWith" -> v -> operands(args).stream().anyMatch(o -> v.toString().endsWith(o.toString()));
                case "startsNotWith" -> v -> operands(args).stream().noneMatch(o -> v.toString().startsWith(o.toString()));
                case "endsNotWith" -> v -> operands(args).stream().noneMatch(o -> v.toString().endsWith(o.toString()));
                case "like" -> v -> operands(args).stream().filter(o -> !(o instanceof Integer)).anyMatch(o -> v.toString().matches(o.toString()));
                case "unlike" -> v -> operands(args).stream().filter(o -> !(o instanceof Integer)).noneMatch(o -> v.toString().matches(o.toString()));
                default -> throw new UnsupportedOperationException(operator + " is not in the CRM server's stand-in");
            };
        }

        private static boolean same(Object value, Object operand) {
            return value instanceof Number a && operand instanceof Number b ? a.doubleValue() == b.doubleValue()
                : operand instanceof Path path && handler(value) != null ? path.equals(handler(value).path) : Objects.equals(value, operand);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private static int compare(Object value, Object operand) {
            return value instanceof Number a && operand instanceof Number b ? Double.compare(a.doubleValue(), b.doubleValue())
                : ((Comparable) value).compareTo(operand);
        }
    }
}
