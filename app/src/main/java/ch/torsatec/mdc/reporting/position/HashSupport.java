/*
 * Static helpers that build `equals`/`hashCode`-style hash values by folding field hashes with the
 * usual multiply-by-31 step, plus a `toString`-style formatter. Each overload starts from the
 * first argument's hash and, for every later argument, multiplies the running value by 31 and adds
 * that argument's hash. Null objects contribute 0 through `Objects.hashCode`, and int overflow
 * simply wraps. `describe` pairs a `;`-separated name list with a value array by index.
 */
package ch.torsatec.mdc.reporting.position;

import java.util.Objects;

public final class HashSupport {

	/**
	 * Applies one folding step to an existing hash, e.g. hash(2, 5) = 2 * 31 + 5 = 67, so callers
	 * can chain values the fixed-arity overloads don't cover.
	 */
	public static int hash(int prevHash, int hash) {
	    return prevHash * 31 + hash;
	}
	
	public static int hash(Object descr1, Object prop1, Object prop2, Object prop3) {
		
		int result = Objects.hashCode(descr1);
    	result = 31 * result + Objects.hashCode(prop1);
    	result = 31 * result + Objects.hashCode(prop2);
    	result = 31 * result + Objects.hashCode(prop3);
    	
    	return result;
	}
    
    /**
     * Example: two null arguments give 31 * 0 + 0 = 0.
     */
    public static int hash(Object prop1, Object prop2) {
    	
    	int result = Objects.hashCode(prop1);
    	result = 31 * result + Objects.hashCode(prop2);
    	
    	return result;
    }
    
    /**
     * `Boolean.hashCode` yields 1231 for true and 1237 for false, so the flag shifts the whole
     * result even when both objects are null.
     */
    public static int hash(boolean prop1, Object prop2, Object prop3) {
    	
    	int result = Boolean.hashCode(prop1);
    	result = 31 * result + Objects.hashCode(prop2);
    	result = 31 * result + Objects.hashCode(prop3);
    	
    	return result;
    }

    public static int hash(boolean prop1, int prop2, Object prop3, Object prop4, Object prop5) {
    	
    	int result = Boolean.hashCode(prop1);
    	result = 31 * result + Integer.hashCode(prop2);
    	result = 31 * result + Objects.hashCode(prop3);
    	result = 31 * result + Objects.hashCode(prop4);
    	result = 31 * result + Objects.hashCode(prop5);
    	
    	return result;
    }
    
    public static int hash(boolean prop1, int prop2, int prop3, int prop4, Object prop5) {
    	
    	int result = Boolean.hashCode(prop1);
    	result = 31 * result + Integer.hashCode(prop2);
    	result = 31 * result + Integer.hashCode(prop3);
    	result = 31 * result + Integer.hashCode(prop4);
    	result = 31 * result + Objects.hashCode(prop5);
    	
    	return result;
    }
    
    /**
     * `Long.hashCode` folds the high and low 32 bits of the id with XOR before the chain
     * continues.
     */
    public static int hash(long contractId, Object contractNo, Object contractDate1, Object contractDate2, Object displayCustomerName) {
    	
    	int result = Long.hashCode(contractId);
    	result = 31 * result + Objects.hashCode(contractNo);
    	result = 31 * result + Objects.hashCode(contractDate1);
    	result = 31 * result + Objects.hashCode(contractDate2);
    	result = 31 * result + Objects.hashCode(displayCustomerName);
    	
    	return result;
    }
    
	/**
	 * Example: values {1, "a"}, class Foo, names "id;name" give "Foo[id=1, name=a]". `properties`
	 * must hold at least as many entries as there are names. An empty name string gives "Foo[]",
	 * because splitting "" would yield one empty name.
	 */
	public static String describe(Object[] properties, Class<?> clazz, String propertyNames) {
		
		String[] names = propertyNames.isEmpty() ? new String[0] : propertyNames.split(";");
		
		StringBuilder sb = new StringBuilder();
		sb.append(clazz.getSimpleName());
		sb.append("[");
		
		for (int i = 0; i < names.length; ++i) {
			
			sb.append(names[i]);
			sb.append("=");
			sb.append(properties[i]);
			
			if (i != names.length - 1)
				sb.append(", ");
		}
		
		sb.append("]");
		
		return sb.toString();
	}
}
