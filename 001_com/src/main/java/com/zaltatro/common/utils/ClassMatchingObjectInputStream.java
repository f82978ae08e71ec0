package com.zaltatro.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * 反序列化时，若流中的serialVersionUID与本地类不一致，则使用本地类描述继续读取。
 */
public class ClassMatchingObjectInputStream extends ObjectInputStream {

	/**
	 * When non-null, the first descriptor in the stream (the top-level object's class) is
	 * resolved against this class; later descriptors are resolved by their own names.
	 */
	Class expectedClass;
	private boolean expectedClassUsed;
	public ClassMatchingObjectInputStream(InputStream in,Class _expectedClass)throws IOException {
		super(in);
		expectedClass = _expectedClass;

	}

	@Override
	protected ObjectStreamClass readClassDescriptor()
			throws IOException, ClassNotFoundException {

		// 获取反序列化对象的类描述
		ObjectStreamClass resultClassDescriptor = super.readClassDescriptor();

		// 如果没有给出比较类，就默认与结果类作比较
		Class localClass = null; // the class in the local JVM that this
									// descriptor represents.
		try {
			// 获取本地类对象
			localClass = Class.forName(expectedClass == null || expectedClassUsed ? resultClassDescriptor.getName() : expectedClass.getName());
			expectedClassUsed = true;
		} catch (ClassNotFoundException e) {
			if (DebugLog.isDebug) { // 类反序列化异常
				DebugLog.trace("No local class for " + resultClassDescriptor.getName());
			}
			e.printStackTrace(); // 兜底操作，不终止程序
			
			// With no matching local class, the stream descriptor is returned unchanged.
			// resolveClass then decides the outcome.
			return resultClassDescriptor;
		}
		
		// 通过本地类映射描述本地类
		ObjectStreamClass localClassDescriptor = ObjectStreamClass.lookup(localClass);
		if (localClassDescriptor != null) {
			final long localSUID = localClassDescriptor.getSerialVersionUID();
			final long streamSUID = resultClassDescriptor.getSerialVersionUID();
			
			// 比较。如果不一致的话，把本地的类描述赋值给其返回值
			if (streamSUID != localSUID) {
				StringBuffer s = new StringBuffer("Overriding serialized class version mismatch: "); 
				s.append("local serialVersionUID = ").append(localSUID);
				s.append(" stream serialVersionUID = ").append(streamSUID);
				// The exception is created only so its stack trace can be printed; it is never
				// thrown.
				Exception e = new InvalidClassException(s.toString());
				if (DebugLog.isDebug) {  
					DebugLog.trace("Potentially Fatal Deserialization Operation."); // 类反序列化异常
				}
				e.printStackTrace(); // 兜底操作，不终止程序
				
				// 兼容旧的本地类
				resultClassDescriptor = localClassDescriptor; 
			}
		}
		return resultClassDescriptor;
	}

}
