CREATE DATABASE IF NOT EXISTS library;
CREATE USER IF NOT EXISTS 'library'@'localhost' IDENTIFIED BY 'library';
GRANT ALL PRIVILEGES ON library.* TO 'library'@'localhost';
USE library;
CREATE TABLE IF NOT EXISTS books (id INT PRIMARY KEY, name VARCHAR(255), price FLOAT);
CREATE TABLE IF NOT EXISTS issued_books (book_name VARCHAR(255), book_id INT, issue_date DATE, return_date DATE);
