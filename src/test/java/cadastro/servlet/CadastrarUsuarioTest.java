/*
 * Tests the user registration servlet on the same database, reusing the company test helpers.
 * Before each test the tables are cleared and one company is registered, so that the new user has
 * a company to link to.
 */
package cadastro.servlet;

import static cadastro.servlet.CadastrarEmpresaTest.cadastrarEmpresa;
import static cadastro.servlet.CadastrarEmpresaTest.chamar;
import static cadastro.servlet.CadastrarEmpresaTest.linhas;
import static cadastro.servlet.CadastrarEmpresaTest.recusado;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.mindrot.jbcrypt.BCrypt;

public class CadastrarUsuarioTest {

	@Before
	public void cadastrarEmpresaNova() throws Exception {
		// Calls limpar directly, because its @Before only runs for CadastrarEmpresaTest.
		new CadastrarEmpresaTest().limpar();
		cadastrarEmpresa("3306");
	}

	static JSONObject cadastrarUsuario(String repetirSenhaUsuario) throws Exception {
		return chamar(new CadastrarUsuario(), "perfilUsuario", "3", "nomeUsuario", "Ana", "emailUsuario", "ana@exemplo.com", "senhaUsuario", "segredo", "repetirSenhaUsuario", repetirSenhaUsuario);
	}

	@Test
	public void cadastraUsuarioDaEmpresa() throws Exception {
		assertEquals(true, cadastrarUsuario("segredo").get("sucesso"));
		// The expected row is built from the company's own id, so the user must be stored with
		// that company's id_empresa.
		assertEquals(linhas("select concat(id_empresa, '|3|Ana|ana@exemplo.com') from empresa"),
				linhas("select concat_ws('|', id_empresa, id_perfil_usuario, nome, email) from usuario"));
		// The password must be stored as a bcrypt hash; the trailing ";" added by linhas is
		// removed before checking.
		assertTrue(BCrypt.checkpw("segredo", linhas("select senha from usuario").replace(";", "")));
	}

	@Test
	public void senhasDiferentesSaoRecusadas() throws Exception {
		recusado(cadastrarUsuario("outra"), "As senhas são diferentes!");
		assertEquals("0;", linhas("select count(*) from usuario"));
	}

}
