/*
 * Creates a user from request parameters. It replies with a JSON failure when the two password
 * fields differ; otherwise it inserts a usuario row with the password stored as a BCrypt hash. The
 * company id comes from a subquery on the empresa table, so a company row must already exist.
 * Replies use the same JSON shape as company registration: "sucesso", plus "mensagem" on failure.
 */
package cadastro.servlet;

import cadastro.utils.ConnectionFactory;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.PreparedStatement;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.mindrot.jbcrypt.BCrypt;

@WebServlet("/cadastrarUsuario")
public class CadastrarUsuario extends HttpServlet {

	private static final long serialVersionUID = 3561879204128419471L;


	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		Connection conDB = null;
		try {
			// A missing or non-numeric perfilUsuario throws here, before any connection is opened,
			// and produces the generic "Erro!" reply.
			Integer perfilUsuario = Integer.valueOf(request.getParameter("perfilUsuario"));
			String nomeUsuario = request.getParameter("nomeUsuario");
			String emailUsuario = request.getParameter("emailUsuario");
			String senhaUsuario = request.getParameter("senhaUsuario");
			String repetirSenhaUsuario = request.getParameter("repetirSenhaUsuario");
			
			// If senhaUsuario is absent, calling equals on it throws NullPointerException, which
			// the generic catch handles; the database is only reached after this check passes.
			if(!senhaUsuario.equals(repetirSenhaUsuario)){
				JSONObject retorno = new JSONObject();
				retorno.put("sucesso", false);
				retorno.put("mensagem", "As senhas são diferentes!");
				response.getWriter().write(retorno.toString());
				return;
			}
			
			String sql = "insert into usuario (id_empresa, id_perfil_usuario, id_tema_padrao, nome, email, senha, data_cadastro) "
					+"VALUES ((select id_empresa from empresa limit 1), ?, 1, ?, ?, ?, now());";
			
			conDB = ConnectionFactory.getConnection();
			PreparedStatement stmt = (PreparedStatement) conDB.prepareStatement(sql);
			stmt.setInt(1, perfilUsuario);
			stmt.setString(2, nomeUsuario);
			stmt.setString(3, emailUsuario);
			// gensalt makes a fresh random salt on each call, so the same password hashes
			// differently every time; a stored hash can be verified with BCrypt.checkpw, not by
			// equality.
			stmt.setString(4, BCrypt.hashpw(senhaUsuario, BCrypt.gensalt()));
			stmt.execute();
			JSONObject retorno = new JSONObject();
			retorno.put("sucesso", true);
			response.getWriter().write(retorno.toString());
		} catch(Exception e) {
			try {
				e.printStackTrace();
				JSONObject retorno = new JSONObject();
				retorno.put("sucesso", false);
				retorno.put("mensagem", "Erro!");
				response.getWriter().write(retorno.toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} finally{
			try {
				// conDB is still null when the request ended before the connection was obtained,
				// as on a password mismatch, and that exception is only logged.
				conDB.close();
			} catch (Exception e) {			
				System.err.println("Erro no fechamento da conexão com banco de dados em "+getClass());
			}
		}
	
	}
	

}
