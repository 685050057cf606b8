CREATE DATABASE IF NOT EXISTS rcnet_bi;

CREATE TABLE IF NOT EXISTS rcnet_bi.empresa (
	id_empresa INT AUTO_INCREMENT PRIMARY KEY,
	usuario_banco VARCHAR(100),
	senha_banco VARCHAR(100),
	id_perfil_empresa INT,
	cnpj VARCHAR(20),
	ip_servidor VARCHAR(100),
	razao_social VARCHAR(255),
	porta_banco INT,
	data_cadastro DATETIME
);

CREATE TABLE IF NOT EXISTS rcnet_bi.usuario (
	id_usuario INT AUTO_INCREMENT PRIMARY KEY,
	id_empresa INT,
	id_perfil_usuario INT,
	id_tema_padrao INT,
	nome VARCHAR(255),
	email VARCHAR(255),
	senha VARCHAR(255),
	data_cadastro DATETIME
);

CREATE USER IF NOT EXISTS 'cadastro'@'localhost' IDENTIFIED BY 'cadastro';
GRANT ALL ON rcnet_bi.* TO 'cadastro'@'localhost';
