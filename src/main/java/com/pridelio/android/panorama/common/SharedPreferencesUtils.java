/*
 * Wraps Android SharedPreferences for two kinds of storage. setParam and getParam keep strings and
 * boxed primitives in the fixed default_sp file, and the runtime class of the value or the default
 * picks the typed put or get. saveObject and readObject store a Java-serialized object as a Base64
 * string under a key in a caller-named file, and readObject reverses that encoding. Errors on the
 * object path are printed and swallowed, so readers get null instead of an exception.
 */
package com.pridelio.android.panorama.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class SharedPreferencesUtils {

  // 文件名
  private static final String SP_FILE = "default_sp";

  // 存值
  public static void setParam (Context context,String key, Object obj){

    // obj must not be null, because its simple class name selects the put method; for example, 42
    // autoboxes to Integer and goes to putInt. A type outside the five listed writes nothing, but
    // commit still runs.
    String type = obj.getClass().getSimpleName();
    //1获取SharedPreferences
    SharedPreferences sp = context.getSharedPreferences(SP_FILE,Context.MODE_PRIVATE);
    //2获取编辑器
    SharedPreferences.Editor editor = sp.edit();

    if ("String".equals(type)) {
      editor.putString(key, (String) obj);
    }else if ("Integer".equals(type)){
      editor.putInt(key, (Integer) obj);
    }else if ("Boolean".equals(type)){
      editor.putBoolean(key, (Boolean) obj);
    }else if ("Float".equals(type)){
      editor.putFloat(key, (Float)obj);
    }else if ("Long".equals(type)){
      editor.putLong(key, (Long) obj);
    }
    // commit writes to disk synchronously on the calling thread before returning.
    editor.commit();
  }

  // 取值
  public static Object getParam(Context context, String key,Object defalutobj){

    // The default decides which typed getter runs, so the key must have been stored with the same
    // type; for example, getParam(ctx, k, 0) calls getInt and returns an Integer. Any other
    // default type returns null.
    String defaultType = defalutobj.getClass().getSimpleName();

    SharedPreferences sp = context.getSharedPreferences(SP_FILE,Context.MODE_PRIVATE);
    if ("String".equals(defaultType)){
      return sp.getString(key, (String)defalutobj);
    }else if ("Integer".equals(defaultType)){
      return sp.getInt(key, (Integer) defalutobj);
    }else if ("Boolean".equals(defaultType)){
      return sp.getBoolean(key, (Boolean) defalutobj);
    }else if ("Float".equals(defaultType)){
      return sp.getFloat(key, (Float) defalutobj);
    }else if ("Long".equals(defaultType)){
      return sp.getLong(key, (Long) defalutobj);
    }
    return null;
  }

  /**
   * 保存对象
   * @param context
   * @param filename
   * @param obj 要保存的对象，只能保存实现了serializable的对象
   */
  public static void saveObject(Context context,String filename,String StrKey,Object obj){

    // The file here is chosen by the caller and differs from SP_FILE, so an object is found only
    // by readObject with the same filename and key.
    SharedPreferences sp = context.getSharedPreferences(filename,context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sp.edit();
    //先将序列化结果写到byte缓存中，其实就分配一个内存空间
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    ObjectOutputStream os = null;
    try{
      //将对象序列化到流中
      os = new ObjectOutputStream(bos);
      //写对象
      os.writeObject(obj);
      //将流写入到编辑器中
      editor.putString(StrKey, new String(Base64.encode(bos.toByteArray(), Base64.DEFAULT)));
      editor.commit();//提交
      os.close();
    }catch (IOException e) {
      e.printStackTrace();
    }finally{
      if(os != null){
        try {
          os.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if(bos != null){
        try {
          bos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   *
   * @param context
   * @param filename
   * @param strKey
   * @return Object 返回保存的对象
   */
  public static Object readObject(Context context,String filename,String strKey){
    SharedPreferences sp = context.getSharedPreferences(filename,context.MODE_PRIVATE);
    String string = sp.getString(strKey, "");
    Object object = null;

    // A missing key reads back as the empty default, so both an absent key and an empty value
    // return null.
    if(string == null || "".equals(string)){
      return object;
    }

    // 执行到这里只能说明是传入的Key是有值的，接下来就是关键的解码了
    byte[] mObjectBytes = Base64.decode(string.getBytes(),Base64.DEFAULT);
    // 用解码的 byte 数组转化成一个字节数组输入流
    ByteArrayInputStream bais = new ByteArrayInputStream(mObjectBytes);
    ObjectInputStream ois = null;
    try {
      // 通过字节数组输入流来实例化一个对象输入流
      ois = new ObjectInputStream(bais);
      // readObject读出（反序列化）对象
      object = ois.readObject();

    } catch (StreamCorruptedException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }finally{
      try {
        if(ois != null){
          ois.close();
        }
        if(bais != null){
          bais.close();
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return object;
  }
}
