/*
 * Builds a greenDAO schema of three entities and writes their generated entity and DAO sources
 * into the directory named by the first argument. The cart table is keyed by product id, while the
 * stock and location route tables take auto-incremented ids.
 */
import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Schema;
import java.io.File;

/** Generates the app's local tables (run with the JDK single-file launcher): java -cp <generator classpath> src/build/GenerateDao.java <outDir> */
public class GenerateDao {
    public static void main(String[] args) throws Exception {
        // Version 1 and this package must match what the app compiles against, since App opens
        // DaoMaster from com.welsatra.greendaodb.
        Schema schema = new Schema(1, "com.welsatra.greendaodb");

        Entity cart = schema.addEntity("TblCartProducts");
        cart.addLongProperty("productId").primaryKey();
        cart.addStringProperty("productName");
        cart.addIntProperty("categoryId").notNull();
        cart.addStringProperty("productImage");
        cart.addStringProperty("productDescription");
        cart.addFloatProperty("mrp").notNull();
        cart.addIntProperty("quantity").notNull();
        cart.addFloatProperty("totalAmount").notNull();

        Entity stock = schema.addEntity("TblStockProducts");
        stock.addIdProperty().autoincrement();
        stock.addIntProperty("productId");
        stock.addIntProperty("categoryId");
        stock.addStringProperty("productName");
        stock.addFloatProperty("openingStock").notNull();
        stock.addFloatProperty("closingStock");

        Entity route = schema.addEntity("TblLocationRoute");
        // Properties are generated in order, so the route entity's constructor takes id, latitude,
        // longitude and time, as in new TblLocationRoute(null, lat, lng, millis).
        route.addIdProperty().autoincrement();
        route.addDoubleProperty("latitude").notNull();
        route.addDoubleProperty("longitude").notNull();
        route.addLongProperty("time").notNull();

        // With no argument args[0] throws ArrayIndexOutOfBoundsException; mkdirs creates any
        // missing parents.
        File out = new File(args[0]);
        out.mkdirs();
        new DaoGenerator().generateAll(schema, out.getPath());
    }
}
