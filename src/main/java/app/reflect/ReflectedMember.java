/*
 * Wraps one reflected field or method with the object it belongs to, and reads its value during
 * construction if the name filter allows it. Fields are read directly. Methods are invoked only
 * when they take no parameters; otherwise the value lists the parameter types. Each caught failure
 * becomes a fixed marker string in value instead of an exception.
 */
package app.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.Objects;

import app.welcome.ScanNameFilter;

public final class ReflectedMember {

    public final Object member;
    public final Object target;
    public final ScanNameFilter filter;
    public MemberKind kind;
    /**
     * Stays null when the member is filtered out or is neither a Field nor a Method.
     */
    public Object value;
    public String memberName;
    public boolean isStatic;

    public ReflectedMember(Object member, Object target, ScanNameFilter filter){
        this.target = target;
        this.filter = filter;
        this.member = member;

        if (member instanceof Field){
            kind = MemberKind.FIELD;
            Field fieldCasted = ((Field) member);
            memberName = fieldCasted.getName();
            int fieldModifier = fieldCasted.getModifiers();
            isStatic = Modifier.isStatic(fieldModifier);
            if (isAllowed()){
                // Preset so that an IllegalAccessException, whose catch block is empty, leaves
                // this marker as the value.
                Object data = "ILLEGAL ACCESS EXCEPTION";
                try
                {
                    fieldCasted.setAccessible(true);
                    // For a static field the target is ignored; for an instance field a null
                    // target raises NullPointerException, caught below.
                    data = fieldCasted.get(target);
                } catch ( IllegalAccessException ex ) {
                } catch ( IllegalArgumentException ex ) {
                    data = "ILLEGAL ARGUMENT EXCEPTION";
                } catch ( NullPointerException ex ) {
                    data = "NULL POINTER EXCEPTION";
                }
                value = data;
            }
        }else if (member instanceof Method){
            kind = MemberKind.METHOD;
            Method methodCasted = ((Method) member);
            memberName = methodCasted.getName();
            int methodModifier = methodCasted.getModifiers();
            isStatic = Modifier.isStatic(methodModifier);
            if (isAllowed()){
                Class<?>[] methodParams = methodCasted.getParameterTypes();
                Object data = "ILLEGAL ACCESS EXCEPTION";
                // For example, a method taking (int, String) yields "REQUIRES: int String" and is
                // never invoked.
                if (methodParams.length > 0 ) {
                    // the method needs parameters
                    // currently not supported
                    StringBuilder paramsString = new StringBuilder();
                    for (Class<?> p : methodParams) {
                        paramsString.append(p.getSimpleName()).append(" ");
                    }
                    data = "REQUIRES: " + paramsString.toString().trim();
                }else{
                    try
                    {
                        methodCasted.setAccessible(true);
                        // InvocationTargetException wraps any exception thrown by the invoked
                        // method itself; a null target on an instance method raises
                        // NullPointerException.
                        data = methodCasted.invoke(target);
                    } catch ( IllegalAccessException e ) {
                    } catch ( IllegalArgumentException e ) {
                        data = "ILLEGAL ARGUMENT EXCEPTION";
                    } catch ( NullPointerException e ) {
                        data = "NULL POINTER EXCEPTION";
                    } catch ( InvocationTargetException e ){
                        data = "INVOCATION TARGET EXCEPTION";
                    } catch (NoClassDefFoundError e){
                        data = "NO CLASS FOUND";
                    }
                }
                this.value = data;
            }
        }else {
            // Creating Reflected Member failed, wrong types.
            Objects.toString(member);
            Objects.toString(target);
            Objects.toString(filter);
        }
    }

    /**
     * Called from the constructor after kind and memberName are set. Fields are checked only
     * against the field blacklist. It throws for a member whose kind is neither FIELD nor METHOD.
     */
    public final boolean isAllowed(){
        String name = memberName;
        if (kind == MemberKind.FIELD) {
            return !ScanNameFilter.matchesAny(name, (List) filter.fieldBlacklist);
        }
        if (kind != MemberKind.METHOD) {
            throw new RuntimeException("Unexpected type" + kind);
        }
        // methods must match the whitelist and must not match the blacklist
        return ScanNameFilter.matchesAny(name, (List) filter.methodWhitelist)
                && !ScanNameFilter.matchesAny(name, (List) filter.methodBlacklist);
    }
}
