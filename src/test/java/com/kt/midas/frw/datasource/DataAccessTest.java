/*
 * Wires two in-memory H2 databases behind RoutingDataSource and a lazy connection proxy, then
 * connects MyBatis with ClipDefaultObjectFactory to a DAO, much as the application does. Each
 * database stores row c1 with NAME set to the database's own name, so the value read back shows
 * which one served the query. The test expects a read-only transaction to read the slave and a
 * read-write one to read the master. It also expects the result map to answer both "name" and
 * "Name".
 */
package com.kt.midas.frw.datasource;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.ibatis.annotations.Select;
import org.apache.ibatis.session.Configuration;
import org.junit.Before;
import org.junit.Test;
import org.mybatis.spring.SqlSessionFactoryBean;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.LazyConnectionDataSourceProxy;
import org.springframework.transaction.support.TransactionTemplate;

import com.kt.midas.frw.base.AbstractBaseDAO;

/**
 * RoutingDataSource, AbstractBaseDAO, ClipDefaultObjectFactory를 애플리케이션처럼 연결한 데이터 접근 테스트
 */
public class DataAccessTest {

	/**
	 * Registered with addMapper, so its annotated query is stored under the interface's fully
	 * qualified name plus the method name.
	 */
	public interface MemberMapper {
		@Select("SELECT CUST_ID, NAME FROM MEMBER WHERE CUST_ID = #{custId}")
		Map<String, Object> selectMember(String custId);
	}

	static class MemberDAO extends AbstractBaseDAO {
		Map<String, Object> select(String custId) {
			// The statement id built by genSqlId must match the id that addMapper registered,
			// which is the mapper's class name and "selectMember".
			return getSqlSession().selectOne(genSqlId(MemberMapper.class.getName(), "selectMember"), custId);
		}
	}

	private final MemberDAO dao = new MemberDAO();
	private TransactionTemplate transaction;

	private DataSource database(String name) {
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive after its last connection
		// closes; without it the table and row made here would be gone before the test queries
		// them.
		DataSource dataSource = new DriverManagerDataSource("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
		JdbcTemplate jdbc = new JdbcTemplate(dataSource);
		jdbc.execute("CREATE TABLE IF NOT EXISTS MEMBER (CUST_ID VARCHAR(20), NAME VARCHAR(20))");
		// MERGE on key CUST_ID overwrites the row instead of adding another, so repeated setUp
		// runs still leave one row c1 whose NAME is "master" or "slave".
		jdbc.update("MERGE INTO MEMBER KEY (CUST_ID) VALUES ('c1', ?)", name);
		return dataSource;
	}

	@Before
	public void setUp() throws Exception {
		Map<Object, Object> targets = new HashMap<Object, Object>();
		// The test expects read-only work to resolve to the "SLAVE" entry and read-write work to
		// the "MASTER" entry.
		targets.put("MASTER", database("master"));
		targets.put("SLAVE", database("slave"));
		RoutingDataSource routing = new RoutingDataSource();
		routing.setTargetDataSources(targets);
		// Called by hand after the targets are set, since no container runs the bean's
		// initialization here.
		routing.afterPropertiesSet();
		// The lazy proxy fetches the real connection only at the first statement, after the
		// transaction has recorded its read-only flag; routing at transaction begin would pick a
		// target before that flag is visible.
		DataSource dataSource = new LazyConnectionDataSourceProxy(routing);

		Configuration configuration = new Configuration();
		configuration.addMapper(MemberMapper.class);
		SqlSessionFactoryBean factory = new SqlSessionFactoryBean();
		factory.setDataSource(dataSource);
		factory.setConfiguration(configuration);
		factory.setObjectFactory(new ClipDefaultObjectFactory());
		// SqlSessionTemplate joins the Spring transaction, so the DAO query runs on the connection
		// that transaction holds.
		dao.setSqlSessionTemplate(new SqlSessionTemplate(factory.getObject()));
		// The manager wraps the same proxy as MyBatis, so both use one connection per transaction.
		transaction = new TransactionTemplate(new DataSourceTransactionManager(dataSource));
	}

	@Test
	public void readOnlyReadsSlaveAndReadWriteMaster() {
		// The same template is reused and its read-only flag toggled between the two calls.
		transaction.setReadOnly(true);
		assertEquals("slave", transaction.execute(status -> dao.select("c1")).get("name"));
		transaction.setReadOnly(false);
		assertEquals("master", transaction.execute(status -> dao.select("c1")).get("Name"));
	}
}
