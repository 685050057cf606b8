/*
 * Opens JDBC connections to a local MySQL database with fixed settings, cast to the MySQL driver's
 * Connection type; every call opens a new connection that the caller must close.
 */
package cadastro.utils;

import com.mysql.jdbc.Connection;

import java.sql.DriverManager;
import java.sql.SQLException;

public class ConnectionFactory {

	private static final String URL = "jdbc:mysql://localhost:3306/rcnet_bi?useSSL=false";
	private static final String USUARIO = "cadastro";
	private static final String SENHA = "cadastro";

	public static Connection getConnection() throws SQLException {
		return (Connection) DriverManager.getConnection(URL, USUARIO, SENHA);
	}

}
