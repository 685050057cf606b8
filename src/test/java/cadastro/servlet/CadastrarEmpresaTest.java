/*
 * Tests the company registration servlet against the real database. Before each test both tables
 * are emptied; each test then calls the servlet through mocked request and response objects and
 * checks both the JSON reply and the rows left in the table. The helpers are static so
 * CadastrarUsuarioTest can reuse them.
 */
package cadastro.servlet;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import cadastro.utils.ConnectionFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class CadastrarEmpresaTest {

	//CHAMA O SERVLET COM OS PARAMETROS EM PARES NOME, VALOR
	static JSONObject chamar(HttpServlet servlet, String... parametros) throws Exception {
		List<String> lista = Arrays.asList(parametros);
		HttpServletRequest request = mock(HttpServletRequest.class);
		// Each parameter name is looked up in the list and the element after it is returned, so
		// "portaBanco" at index 4 gives the value at index 5. An unknown name gives indexOf -1,
		// which returns the first name in the list rather than null.
		when(request.getParameter(anyString())).thenAnswer(i -> lista.get(lista.indexOf(i.getArgument(0)) + 1));
		HttpServletResponse response = mock(HttpServletResponse.class);
		StringWriter saida = new StringWriter();
		when(response.getWriter()).thenReturn(new PrintWriter(saida, true));
		servlet.service(request, response);
		// The servlet's whole output must be one JSON object, or the JSONObject constructor throws
		// and the test fails.
		return new JSONObject(saida.toString());
	}

	static void recusado(JSONObject retorno, String mensagem) {
		assertEquals(false, retorno.get("sucesso"));
		assertEquals(mensagem, retorno.get("mensagem"));
	}

	//PRIMEIRA COLUNA DE CADA LINHA DA CONSULTA, SEGUIDA DE ;
	static String linhas(String sql) throws Exception {
		String linhas = "";
		// Opens its own connection per query and closes it and the result set when done.
		try (Connection con = ConnectionFactory.getConnection(); ResultSet rs = con.createStatement().executeQuery(sql)) {
			while (rs.next()) {
				// Two rows "a" and "b" give "a;b;", and an empty result gives "".
				linhas += rs.getString(1) + ";";
			}
		}
		return linhas;
	}

	@Before
	public void limpar() throws Exception {
		// Runs before every test in this class and is also called directly by
		// CadastrarUsuarioTest, so each test starts with both tables empty.
		try (Connection con = ConnectionFactory.getConnection()) {
			con.createStatement().execute("delete from usuario");
			con.createStatement().execute("delete from empresa");
		}
	}

	static JSONObject cadastrarEmpresa(String portaBanco) throws Exception {
		return chamar(new CadastrarEmpresa(), "cnpj", "12345678000199", "ipServidor", "127.0.0.1", "portaBanco", portaBanco, "razaoSocial", "Empresa Teste");
	}

	@Test
	public void cadastraUmaSoEmpresa() throws Exception {
		String sql = "select concat_ws('|', cnpj, ip_servidor, razao_social, porta_banco) from empresa";
		assertEquals(true, cadastrarEmpresa("3306").get("sucesso"));
		assertEquals("12345678000199|127.0.0.1|Empresa Teste|3306;", linhas(sql));

		// A second registration with the same data must be refused and leave the single row
		// unchanged.
		recusado(cadastrarEmpresa("3306"), "Já existe uma empresa cadastrada!");
		assertEquals("12345678000199|127.0.0.1|Empresa Teste|3306;", linhas(sql));
	}

	@Test
	public void portaInvalidaDaErro() throws Exception {
		recusado(cadastrarEmpresa("abc"), "Erro!");
		// A non-numeric port must not leave a partial row behind.
		assertEquals("0;", linhas("select count(*) from empresa"));
	}

}
