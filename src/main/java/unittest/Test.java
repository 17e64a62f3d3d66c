/*
 * Uses reflection to print the parameter type names of every method declared directly on
 * LaomiGameApi. A separate private routine reads a Java source file, removes its import and
 * package statements, and rewrites class headers to "var " before writing the text to a .js file.
 */
package unittest;

import com.dalmeza.guamigame.callback.LaomiGameApi;
import com.dalmeza.sdk.guami.Filetextutils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Test {
	public static void main (String args[]) {
		try {
			getProperty();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取对象的名称和方法以及参数
	 * @throws ClassNotFoundException 
	 */
	public static void getProperty() throws ClassNotFoundException {
	 
        //1.获得类的信息
        Class<?> c = LaomiGameApi.class;
 
        //这里获得的是类定义的所有方法（不包括从父类继承）
        Method[] methodss = c.getDeclaredMethods();
        // Methods with no parameters print nothing, and getDeclaredMethods returns them in no
        // particular order.
        for(int i = 0 ;i < methodss.length ; i++){
            String n = methodss[i].getName();
            Class<?>[] q = methodss[i].getParameterTypes();
            for(int k = 0 ; k < q.length ; k++){
                String type = q[k].getName();
                System.out.println("方法"+n+"的参数类型是"+type);
            }
        }
 
    }
	private static void ceshi() {
		String string = Filetextutils.read("F:\\\\laomigameproject\\app\\src\\main\\java\\com\\yayawan\\laomigame\\callback\\LaomiGameApi.java");
		System.err.println(string);
		ArrayList<String> list = new ArrayList<>();
		// The lazy pattern stops at the first semicolon. The matcher keeps scanning the original
		// text even after string is reassigned, so each import is still found and removed.
		Matcher im = Pattern.compile("import.*?;").matcher(string);
		while (im.find()) {
			System.out.println(im.group());
			list.add(im.group());
			string = string.replace(im.group(), "");
		}
		Pattern ppp= Pattern.compile("package.*?;");
		Matcher pp = ppp.matcher(string);
		while (pp.find()) {
			System.out.println(pp.group());
			list.add(pp.group());
			string = string.replace(pp.group(), "");
		}
		
		
		// Lazily matches from "pub" to the first "ass", so "public class X" becomes "var  X".
		ppp= Pattern.compile("pub.*?ass");
		pp = ppp.matcher(string);
		while (pp.find()) {
			System.out.println(pp.group());
			list.add(pp.group());
			string = string.replace(pp.group(), "var ");
		}
		System.err.println(string);
		Filetextutils.write("F:\\\\alinshiwenj\\LaomiGameApi.js",true,string);
	}
}
