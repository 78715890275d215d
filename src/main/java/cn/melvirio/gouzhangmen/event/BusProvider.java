/*
 * A process-wide event bus. register scans the object's class chain for @Subscribe methods with
 * one parameter and stores them. post collects matching methods under the lock and then invokes
 * them on the calling thread outside it.
 */
package cn.melvirio.gouzhangmen.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 全局事件总线：post的事件在调用线程上交给所有已注册对象中带@Subscribe、参数类型与事件相符的方法
 */
public class BusProvider {

	private static final BusProvider mInstance = new BusProvider();
	// 注册对象 -> 它的订阅方法（含父类中的）
	private final Map<Object, List<Method>> mSubscribers = new IdentityHashMap<>();

	private BusProvider() {
	}

	public static BusProvider getInstance() {
		return mInstance;
	}

	/** 重复注册只记一次 */
	public synchronized void register(Object object) {
		List<Method> methods = new ArrayList<>();
		// 子类重写的方法只记一次（反射调用本就按子类分派）；系统类不查找
		Set<String> seen = new HashSet<>();
		// The scan stops at the first class whose name starts with java. or android.
		for (Class<?> c = object.getClass(); c != null && !c.getName().startsWith("java.")
				&& !c.getName().startsWith("android."); c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.isAnnotationPresent(Subscribe.class) && m.getParameterTypes().length == 1
						&& seen.add(m.getName() + m.getParameterTypes()[0].getName())) {
					m.setAccessible(true);
					methods.add(m);
				}
			}
		}
		// Registering again replaces the stored list, so the object is not called twice.
		mSubscribers.put(object, methods);
	}

	/** 未注册的对象也可调用 */
	public synchronized void unregister(Object object) {
		mSubscribers.remove(object);
	}

	public void post(Object event) {
		List<Object> targets = new ArrayList<>();
		List<Method> handlers = new ArrayList<>();
		// Invoking outside the lock lets a handler register, unregister or post without modifying
		// the map during iteration.
		synchronized (this) {
			for (Map.Entry<Object, List<Method>> entry : mSubscribers.entrySet()) {
				for (Method m : entry.getValue()) {
					if (m.getParameterTypes()[0].isInstance(event)) {
						targets.add(entry.getKey());
						handlers.add(m);
					}
				}
			}
		}
		// Handlers run in the map's iteration order, which is not defined; an exception thrown by
		// one handler stops the handlers after it.
		for (int i = 0; i < handlers.size(); i++) {
			try {
				handlers.get(i).invoke(targets.get(i), event);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e.getCause());
			}
		}
	}
}
