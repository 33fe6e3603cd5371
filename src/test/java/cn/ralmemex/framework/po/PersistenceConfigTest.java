/*
 * Starts persistence from generated config files and checks what the start leaves in the JVM-wide
 * statics: CQueryFactoryTool.DB_TYPE, FrameworkConstant values, BeanUtils.beansMap and the default
 * connection provider of the Configuration held by BeanUtils. save records those statics before
 * each test and restore puts them back afterwards, handing the settings to ConnectionHelper again
 * so later code gets the saved pool. The config files are written to a TemporaryFolder, with the
 * username and password DES-encrypted by desHex where cipher_fields asks for it. The last test
 * builds two named extra pools from a separate file and removes them itself.
 */
package cn.ralmemex.framework.po;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.ralmemex.framework.connection.ConnectionHelper;
import cn.ralmemex.framework.connection.ConnectionProvider;
import cn.ralmemex.framework.core.FrameworkConstant;
import cn.ralmemex.framework.encrypt.DES;
import cn.ralmemex.framework.exception.FramewokException;
import cn.ralmemex.framework.po.config.Configuration;
import cn.ralmemex.framework.service.ExtendDBService;
import cn.ralmemex.framework.service.PersistenceService;
import cn.ralmemex.framework.utils.InitTestTool;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs 18 and 24: persistence started from its config (PersistenceService, InitTestTool), and the
 * extra named pools of ExtendDBService. The default pool of the whole JVM, DB_TYPE and the other
 * statics touched here are put back after each test.
 */
public class PersistenceConfigTest {
	static final String ITEM = "cn.ralmemex.framework.po.PoItem";
	/**
	 * Mapped only by the jar built in initTestToolReadsJarMappingsAndCipheredPassword, and removed
	 * from beansMap before and after each test so any entry there comes from that test alone.
	 */
	static final String JAR_ITEM = "cn.ralmemex.framework.po.PoJarItem";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private ConnectionProvider savedProvider;
	private int savedDbType;
	private int savedTxType;
	private String savedContextPath;

	/** The one Configuration that BeanUtils.initBeansMap fills and hands to ConnectionHelper. */
	static Configuration global() throws Exception {
		// The field is private and static, so it is read by reflection with a null instance.
		Field f = BeanUtils.class.getDeclaredField("configuration");
		f.setAccessible(true);
		return (Configuration) f.get(null);
	}

	@Before
	public void save() throws Exception {
		savedProvider = global().getSettings().getConnectionProvider();
		savedDbType = CQueryFactoryTool.DB_TYPE;
		savedTxType = FrameworkConstant.TRANSACTION_TYPE;
		savedContextPath = FrameworkConstant.APP_CONTEXT_PATH;
		// Cleared so the jar test cannot pass on an entry left by an earlier test in the same JVM.
		BeanUtils.beansMap.remove(JAR_ITEM);
	}

	@After
	public void restore() throws Exception {
		// Every config this class writes sets cipher_fields; removing it keeps one test's cipher
		// setting out of the next test.
		global().getProperties().remove("cipher_fields");
		global().getSettings().setConnectionProvider(savedProvider);
		// ConnectionHelper is handed the settings again so it matches the restored provider.
		ConnectionHelper.setSettings(global().getSettings());
		CQueryFactoryTool.DB_TYPE = savedDbType;
		FrameworkConstant.TRANSACTION_TYPE = savedTxType;
		FrameworkConstant.APP_CONTEXT_PATH = savedContextPath;
		BeanUtils.beansMap.remove(JAR_ITEM);
	}

	/** hex of DES(FrameworkConstant.DES_KEY), the form cipher_fields expects */
	static String desHex(String s) throws Exception {
		Cipher c = Cipher.getInstance("DES");
		// Cipher "DES" uses the provider's default mode and padding; DESKeySpec takes the first 8
		// bytes of the key, read with the platform charset.
		c.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(FrameworkConstant.DES_KEY.getBytes())));
		// DES.byte2hex turns the cipher bytes into the hex text that goes into the config.
		return DES.byte2hex(c.doFinal(s.getBytes()));
	}

	File write(File f, String text) throws Exception {
		// Parent folders such as WEB-INF/config are created first, and the file is returned for
		// use as a path.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}

	/**
	 * cipherFields names which of user and password are DES hex: USERNAME_PASSWORD means both,
	 * password means only the password, and an empty value means neither. The password is wrapped
	 * in a newline and a tab, so the start must trim it before the login as fw can succeed.
	 */
	static String config(String user, String password, String cipherFields, String mappings) {
		return "<hibernate-configuration><session-factory>"
				+ "<property name=\"hibernate.connection.driver_class\">org.mariadb.jdbc.Driver</property>"
				+ "<property name=\"hibernate.connection.url\">jdbc:mariadb://127.0.0.1:3306/framework</property>"
				+ "<property name=\"hibernate.connection.username\">" + user + "</property>"
				+ "<property name=\"hibernate.connection.password\">\n\t" + password + "\n</property>"
				+ "<property name=\"cipher_fields\">" + cipherFields + "</property>"
				+ "<property name=\"hibernate.c3p0.min_size\">1</property>"
				+ "<property name=\"hibernate.c3p0.max_size\">2</property>"
				+ mappings + "</session-factory></hibernate-configuration>";
	}

	/**
	 * Takes key and value in turn; an odd count throws ArrayIndexOutOfBoundsException on the last
	 * key.
	 */
	static HashMap<String, String> params(String... kv) {
		HashMap<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/** The default pool is a new one, and it logs in as fw. */
	void assertNewPoolWorks() throws Exception {
		// assertNotSame shows that the start replaced the provider recorded in save.
		assertNotSame(savedProvider, global().getSettings().getConnectionProvider());
		Connection con = ConnectionHelper.getConnection();
		try {
			// current_user() returns user@host, so the prefix fw@ shows the decrypted username was
			// used.
			ResultSet rs = con.createStatement().executeQuery("select current_user()");
			rs.next();
			assertTrue(rs.getString(1), rs.getString(1).startsWith("fw@"));
		} finally {
			ConnectionHelper.finalRelease(con);
		}
	}

	@Test
	public void persistenceServiceStartsPoolMappingsAndDbType() throws Exception {
		File conf = write(new File(tmp.getRoot(), "WEB-INF/config/persistence.xml"), config(desHex("fw"), desHex("fw"),
				"USERNAME_PASSWORD", "<mapping resource=\"cn/ralmemex/framework/po/PoItem.bind.xml\"/>"));
		// Reset to 0 so that a 41 afterwards can only come from the dbtype parameter
		// cquery_type_mysql_5.
		CQueryFactoryTool.DB_TYPE = 0;
		new PersistenceService().initialize(params("StartService", "true", "ConfFile", conf.getPath(), "dbtype", "cquery_type_mysql_5"));

		assertEquals(41, CQueryFactoryTool.DB_TYPE);
		assertEquals(1, FrameworkConstant.TRANSACTION_TYPE);
		BeanInfoBean bib = BeanUtils.beansMap.get(ITEM);
		assertEquals("T_PO_ITEM", bib.getTableName());
		// Column RUN_ID, length 40 and the sequence SEQ_PO_ITEM for ITEM_ID are all read from
		// PoItem.bind.xml.
		assertEquals("RUN_ID", ((FieldInfoBean) bib.getPropertyMap().get("runId")).getColumnName());
		assertEquals(Integer.valueOf(40), ((FieldInfoBean) bib.getPropertyMap().get("runId")).getLength());
		assertEquals("SEQ_PO_ITEM", ((FieldInfoBean) bib.getIncreasementColumn().get("ITEM_ID")).getSequenceName());
		assertNewPoolWorks();
	}

	/** Outside a container: the context path comes from the config path, a jar mapping is read from under it. */
	@Test
	public void initTestToolReadsJarMappingsAndCipheredPassword() throws Exception {
		File app = tmp.newFolder("app");
		File jar = new File(app, "WEB-INF/lib/po-map.jar");
		jar.getParentFile().mkdirs();
		// The jar holds a non-mapping entry first, so the start has to get past it to reach
		// po/PoJarItem.bind.xml.
		JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
		out.putNextEntry(new JarEntry("readme.txt"));
		out.write("not a mapping".getBytes());
		out.putNextEntry(new JarEntry("po/PoJarItem.bind.xml"));
		out.write(("<mapping><class name=\"" + JAR_ITEM + "\" table=\"T_PO_JAR\">"
				+ "<property name=\"jarId\" primarykey=\"true\"><column name=\"JAR_ID\"/></property></class></mapping>").getBytes("UTF-8"));
		out.close();
		// The config sits in app/WEB-INF, and the context path is expected to be app with a
		// trailing separator, the base under which the jar path is resolved. Only the password is
		// ciphered here.
		File conf = write(new File(app, "WEB-INF/po.xml"), config("fw", desHex("fw"), "password",
				"<mapping jar=\"WEB-INF/lib/po-map.jar\"/>"));
		File log = write(new File(tmp.getRoot(), "log4j-empty.properties"), "");

		InitTestTool.initConfigFile(conf.getPath(), log.getPath());

		assertEquals(app.getPath() + File.separator, FrameworkConstant.APP_CONTEXT_PATH);
		BeanInfoBean bib = BeanUtils.beansMap.get(JAR_ITEM);
		assertEquals("T_PO_JAR", bib.getTableName());
		assertEquals("JAR_ID", ((FieldInfoBean) bib.getPrimaryKeys().get(0)).getColumnName());
		assertNewPoolWorks();
	}

	/** A missing mapping stops the start before the pool is built; an unknown dbtype leaves DB_TYPE. */
	@Test
	public void missingMappingAndUnknownDbType() throws Exception {
		// Neither field is ciphered, and the only mapping names a resource that does not exist.
		File conf = write(new File(tmp.getRoot(), "persistence-bad.xml"), config("fw", "fw", "",
				"<mapping resource=\"cn/ralmemex/framework/po/NoSuch.bind.xml\"/>"));
		try {
			// configure on this file alone fails, and its message names the missing resource.
			new Configuration().configure(conf);
			fail("a missing mapping must fail");
		} catch (FramewokException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("NoSuch.bind.xml"));
		}

		// The test expects initialize to return normally, with DB_TYPE still 22 and the saved
		// provider still in place.
		CQueryFactoryTool.DB_TYPE = 22;
		new PersistenceService().initialize(params("StartService", "true", "ConfFile", conf.getPath(), "dbtype", "CQUERY_TYPE_DB2"));
		assertEquals(22, CQueryFactoryTool.DB_TYPE);
		assertSame(savedProvider, global().getSettings().getConnectionProvider());
	}

	/** Job 24: a pool per db of the file, handed out by name. */
	@Test
	public void extendDbPoolsByName() throws Exception {
		// po_maria sets max_size 3 and pads its password with spaces; po_h2 has no max_size and an
		// empty password.
		File conf = write(new File(tmp.getRoot(), "extenddb.xml"), "<db-configuration>"
				+ "<db name=\"po_maria\"><property name=\"driver_class\">org.mariadb.jdbc.Driver</property>"
				+ "<property name=\"url\">jdbc:mariadb://127.0.0.1:3306/framework</property>"
				+ "<property name=\"username\">fw</property><property name=\"password\"> fw </property>"
				+ "<property name=\"max_size\">3</property></db>"
				+ "<db name=\"po_h2\"><property name=\"driver_class\">org.h2.Driver</property>"
				+ "<property name=\"url\">jdbc:h2:mem:po_extra</property><property name=\"username\">sa</property>"
				+ "<property name=\"password\"></property></db></db-configuration>");
		try {
			new ExtendDBService().initialize(params("StartService", "true", "ConfFile", conf.getPath()));
			assertEquals(3, ConnectionHelper.hmExtendDb.get("po_maria").getMaxPoolSize());
			// With no max_size the test expects a pool of 100.
			assertEquals(100, ConnectionHelper.hmExtendDb.get("po_h2").getMaxPoolSize());
			// Each row holds a pool name, a query and the expected answer; H2 reports its
			// in-memory database name in upper case.
			String[][] expected = { { "po_maria", "select database()", "framework" }, { "po_h2", "select database()", "PO_EXTRA" } };
			for (String[] e : expected) {
				Connection con = ConnectionHelper.getConnection(e[0]);
				try {
					ResultSet rs = con.createStatement().executeQuery(e[1]);
					rs.next();
					assertEquals(e[2], rs.getString(1));
				} finally {
					ConnectionHelper.finalRelease(con);
				}
			}
		} finally {
			// Removed from both maps and closed even when a check failed, so the pools do not
			// outlive the test; containsKey covers a pool that was never made.
			for (String name : new String[] { "po_maria", "po_h2" }) {
				ExtendDBService.hmExtendDbProperties.remove(name);
				if (ConnectionHelper.hmExtendDb.containsKey(name)) {
					ConnectionHelper.hmExtendDb.remove(name).close();
				}
			}
		}
	}
}
