import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

/**
 * Prints the App-Version, Service-Pack and Created-By entries from the manifest of the jar that
 * holds this class.
 */
public class info
{
  private static Manifest manifest;

  public static void main(String[] args)
    throws IOException
  {
    init();
    Attributes attr = manifest.getMainAttributes();

    String createBy = attr.getValue("Created-By");
    String appVersion = attr.getValue("App-Version");
    String servicePack = attr.getValue("Service-Pack");
    System.out.println(new StringBuilder("App-Version:").append(appVersion).toString());
    System.out.println(new StringBuilder("Service-Pack:").append(servicePack).toString());

    System.out.println(new StringBuilder("Created-By:").append(createBy).toString());
  }

  public static void init()
    throws IOException
  {
    Class clazz = info.class;
    String className = new StringBuilder(String.valueOf(clazz.getSimpleName())).append(".class").toString();
    String classPath = clazz.getResource(className).toString();
    // Outside a jar there is no manifest to load, so the entries read as null.
    if (!classPath.startsWith("jar")) {
      manifest = new Manifest();
      return;
    }
    // For example, "jar:file:/a/app.jar!/info.class" becomes
    // "jar:file:/a/app.jar!/META-INF/MANIFEST.MF".
    String manifestPath = new StringBuilder(String.valueOf(classPath.substring(0, classPath.lastIndexOf("!") + 1))).append("/META-INF/MANIFEST.MF").toString();
    System.out.println(manifestPath);
    try (InputStream in = new URL(manifestPath).openStream()) {
      manifest = new Manifest(in);
    }
  }

  public static String getVersion()
    throws IOException
  {
    // The manifest is read again on every call. A missing attribute returns null.
    init();
    Attributes attr = manifest.getMainAttributes();

    String appVersion = attr.getValue("App-Version");

    return appVersion;
  }

  public static String getServicePack()
    throws IOException
  {
    init();
    Attributes attr = manifest.getMainAttributes();

    String servicePack = attr.getValue("Service-Pack");

    return servicePack;
  }
}
