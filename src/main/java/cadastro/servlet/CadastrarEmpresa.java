/*
 * Registers the one company row over HTTP. It reads four request parameters and replies with a
 * JSON failure if table rcnet_bi.empresa already holds any row; otherwise it inserts a row and
 * replies {"sucesso":true}. Every reply is a JSON object with a boolean "sucesso" and, on failure,
 * a "mensagem". Any exception, such as a non-numeric portaBanco, becomes the generic failure
 * reply, and the connection is closed in finally.
 */
package cadastro.servlet;

import cadastro.utils.ConnectionFactory;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;

import java.io.IOException;
import java.sql.ResultSet;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;

@WebServlet("/cadastrarEmpresa")
public class CadastrarEmpresa extends HttpServlet {

	private static final long serialVersionUID = 8744488200485689319L;

	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		Connection conMysql = null;
		try {
			 conMysql = ConnectionFactory.getConnection();
						
			String cnpj = request.getParameter("cnpj");
			String ipServidor = request.getParameter("ipServidor");
			// Integer.valueOf throws on a missing or non-numeric value such as "abc", which goes
			// to the catch below and produces the "Erro!" reply before any query runs.
			int portaBanco = Integer.valueOf(request.getParameter("portaBanco"));
			String razaoSocial = request.getParameter("razaoSocial");
			
		    //VERIFICA SE EXISTE EMPRESA CADASTRADA
		    String sqlMysql = "SELECT * from rcnet_bi.empresa;";
		    PreparedStatement stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
			ResultSet rs = stmtMysql.executeQuery();
			// Only the existence of a row matters, so one existing company blocks any further
			// registration. The return still passes through finally, so the connection gets
			// closed.
			if(rs.next()){
				JSONObject retorno = new JSONObject();
				retorno.put("sucesso", false);
    			retorno.put("mensagem", "Já existe uma empresa cadastrada!");
				response.getWriter().write(retorno.toString());
				return;
			}
			
			//FECHA PREPARED STATEMENT
			stmtMysql.close();
			
			//CADASTRA EMPRESA
			sqlMysql = "insert into rcnet_bi.empresa (usuario_banco, senha_banco, id_perfil_empresa, cnpj, ip_servidor, razao_social, porta_banco, data_cadastro) values "+
						"('usuario_interno', 'SENHA_BANCO_PLACEHOLDER', ?, ?, ?, ?, ?, now());";
		    stmtMysql = (PreparedStatement) conMysql.prepareStatement(sqlMysql);
	    	// Index 1 fills id_perfil_empresa with the fixed value 2. Indexes 2 to 5 follow the
	    	// column order cnpj, ip_servidor, razao_social, porta_banco, so reordering these calls
	    	// would store values in the wrong columns.
	    	stmtMysql.setInt(1, 2);
	    	stmtMysql.setString(2, cnpj);
	    	stmtMysql.setString(3, ipServidor);
	    	stmtMysql.setString(4, razaoSocial);
	    	stmtMysql.setInt(5, portaBanco);
			stmtMysql.execute();
			
			//FINALIZA 
			JSONObject retorno = new JSONObject();
			retorno.put("sucesso", true);
			response.getWriter().write(retorno.toString());
		} 		
		catch(Exception e) {
			try {
				e.printStackTrace();
				JSONObject retorno = new JSONObject();
				retorno.put("sucesso", false);
				retorno.put("mensagem", "Erro!");
				response.getWriter().write(retorno.toString());
			} 
			catch (JSONException e1) {
				e1.printStackTrace();
			}
		} 
		finally{
			try {
				// If getConnection threw, conMysql is still null here, and the resulting exception
				// is caught and only logged.
				conMysql.close();
			} 
			catch (Exception e) {			
				System.err.println("Erro no fechamento da conexão com banco de dados em "+getClass());
			}
		}
	
	}

}
